package com.solvanex.fluentanswer.com.google.zxing.utils

import android.app.Activity
import android.os.Handler
import android.os.Looper

/**
 * Closes the scanner after five minutes without a decoded code, so the camera does not run on.
 */
class InactivityTimer(private val activity: Activity) {

    private val handler = Handler(Looper.getMainLooper())
    private val finish = Runnable { activity.finish() }

    fun onActivity() {
        handler.removeCallbacks(finish)
        handler.postDelayed(finish, 5 * 60 * 1000L)
    }

    fun onResume() {
        onActivity()
    }

    fun onPause() {
        handler.removeCallbacks(finish)
    }

    fun shutdown() {
        handler.removeCallbacks(finish)
    }
}
