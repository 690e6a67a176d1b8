package com.base.library.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * For screens drawn under the status bar, where adjustResize does not shrink the window: keeps the
 * content's height to the part the soft keyboard leaves visible.
 */
class SoftKeyInputHidWidget private constructor(activity: Activity) {
    private val content: View = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0)
    private var usableHeight = 0

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener { resize() }
    }

    private fun resize() {
        val visible = Rect().also { content.getWindowVisibleDisplayFrame(it) }.bottom
        if (visible == usableHeight) return
        usableHeight = visible
        val full = content.rootView.height
        // A keyboard takes more than a quarter of the screen; anything less (e.g. the navigation
        // bar) leaves the full height.
        content.layoutParams.height = if (full - visible > full / 4) visible else FrameLayout.LayoutParams.MATCH_PARENT
        content.requestLayout()
    }

    companion object {
        fun assistActivity(activity: Activity) {
            SoftKeyInputHidWidget(activity)
        }
    }
}
