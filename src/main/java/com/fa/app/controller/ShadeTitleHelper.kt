/*
 * Fades a title bar in as content scrolls: a running scroll offset is compared with the title
 * layout's height to set the background and title alpha, while the back and more buttons shrink
 * their backing from bgMaxWidth toward the icon size. scroll must get every delta in order, since
 * the offset is a running sum that initDy resets. Past half the title height the status bar
 * switches to its night style.
 */
package com.fa.app.controller

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.R
import com.base.library.config.StatusBarConfig
import com.base.library.view.ShadeView

class ShadeTitleHelper(val titleLayout: ViewGroup, actionBar: View) {

    val btnBack: ShadeView = actionBar.findViewById(R.id.btnBack)
    val tvTitle: TextView = actionBar.findViewById(R.id.tvTitle)
    val btnMore: ShadeView = actionBar.findViewById(R.id.btnMore)
    val actionBarLine: View = actionBar.findViewById(R.id.actionBarLine)
    private var moveY = 0.0
    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun showActionBarLine(show: Boolean) {
        actionBarLine.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun scroll(dy: Int, statusBarConfig: StatusBarConfig?, initDy: Int? = null) {
        if (initDy != null)
            moveY = initDy.toDouble()
        moveY += dy
        val titleHeight = titleLayout.measuredHeight
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && statusBarConfig != null) {
            // Integer half height, so a 201px title switches once moveY passes 100.
            if (moveY > titleHeight / 2) {
                statusBarConfig.setNightStatus()
            } else {
                statusBarConfig.setDayStatus()
            }
        }
        var skinWidth = Math.max(btnBack.defaultImageView.width, btnBack.defaultImageView.height)
        var widthAlpha = 0
        var colorShadeAlpha = 0
        when {
            // Here widthAlpha stays 0 and skinWidth keeps the icon size.
            moveY >= titleHeight -> {
                colorShadeAlpha = 255
            }

            moveY < titleHeight -> {
                colorShadeAlpha = (moveY / titleHeight * 255).toInt()
                // Example: title 200, moveY 50 gives colorShadeAlpha 63 and widthAlpha 191.
                widthAlpha = ((titleHeight - moveY) / titleHeight * 255).toInt()
                if (skinWidth > 0)
                    // With bgMaxWidth 100 and icon 40, widthAlpha 191 gives 84.
                    skinWidth = (btnBack.bgMaxWidth - (btnBack.bgMaxWidth - skinWidth) * (1 - widthAlpha / 255f)).toInt()
                else
                    skinWidth = btnBack.bgMaxWidth
            }
        }
        titleLayout.background.run {
            alpha = colorShadeAlpha
        }
        btnBack.setAlpha(colorShadeAlpha, widthAlpha, skinWidth, skinWidth)
        btnMore.setAlpha(colorShadeAlpha, widthAlpha, skinWidth, skinWidth)
        colorShadeAlpha.toFloat().run {
            actionBarLine.alpha = this / 255
            tvTitle.alpha = this / 255
        }
    }

}
