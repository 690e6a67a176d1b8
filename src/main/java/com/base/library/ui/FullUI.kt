/*
 * Draws the screen beneath a transparent status bar and shifts a given view's content below it.
 */
package com.base.library.ui

import android.graphics.Color
import android.os.Bundle
import android.view.View

/**
 * A screen drawn under a transparent status bar; initStatusBarHeight keeps a view's content below
 * it.
 */
open class FullUI : BaseUI() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun initStatusBarHeight(view: View) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        // Only a fixed height grows, so the extra top padding does not squeeze its content;
        // match_parent and wrap_content are negative and skipped.
        view.layoutParams?.let { if (it.height > 0) it.height += height }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
