package com.base.library.config

import android.os.SystemClock
import android.view.View

/**
 * Click listener that drops repeated clicks: a click within 500ms of the last one it passed on is
 * ignored.
 */
class OnMultiClickListener(private val click: (View) -> Unit) : View.OnClickListener {
    private var lastClick = 0L

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClick != 0L && now - lastClick < 500) return
        lastClick = now
        click(v)
    }
}
