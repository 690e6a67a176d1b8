package com.base.library.config

import android.app.Activity
import android.os.Build
import android.view.View

/**
 * Colour of the status bar icons: night status draws them dark (for light bars), day status
 * draws them light (for dark bars and pictures).
 */
class StatusBarConfig(private val activity: Activity) {

    fun setNightStatus() = setDarkIcons(true)

    fun setDayStatus() = setDarkIcons(false)

    private fun setDarkIcons(dark: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val decorView = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        decorView.systemUiVisibility = if (dark) decorView.systemUiVisibility or flag else decorView.systemUiVisibility and flag.inv()
    }
}
