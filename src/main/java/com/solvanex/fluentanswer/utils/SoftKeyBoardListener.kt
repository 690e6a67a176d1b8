package com.solvanex.fluentanswer.utils

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes, from changes of the window's visible height.
 */
object SoftKeyBoardListener {

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)

        fun keyBoardHide(height: Int)
    }

    // A smaller change of the visible height is taken for a bar, not the keyboard.
    private const val KEYBOARD_MIN_HEIGHT = 200

    fun setListener(activity: Activity, listener: OnSoftKeyBoardChangeListener) {
        val rootView = activity.window.decorView
        var visibleHeight = 0
        rootView.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val height = rect.height()
            when {
                visibleHeight == 0 -> visibleHeight = height
                visibleHeight - height > KEYBOARD_MIN_HEIGHT -> {
                    listener.keyBoardShow(visibleHeight - height)
                    visibleHeight = height
                }
                height - visibleHeight > KEYBOARD_MIN_HEIGHT -> {
                    listener.keyBoardHide(height - visibleHeight)
                    visibleHeight = height
                }
            }
        })
    }
}
