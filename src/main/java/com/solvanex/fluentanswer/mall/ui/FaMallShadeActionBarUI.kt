package com.solvanex.fluentanswer.mall.ui

import android.view.ViewGroup
import android.widget.FrameLayout
import com.base.library.ui.FullUI
import com.fa.app.controller.ShadeTitleHelper
import com.solvanex.fluentanswer.R

/**
 * A screen whose title bar lies over the top of its content and shades in as the content scrolls
 * (ShadeTitleHelper does the shading).
 */
open class FaMallShadeActionBarUI : FullUI() {
    lateinit var titleHelper: ShadeTitleHelper

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.fa_mall_shade_action_bar)
        layoutInflater.inflate(layoutResID, findViewById<FrameLayout>(R.id.shadeContent), true)
        val titleLayout = findViewById<ViewGroup>(R.id.shadeTitle)
        initStatusBarHeight(titleLayout)
        titleHelper = ShadeTitleHelper(titleLayout, titleLayout)
        titleHelper.btnBack.setOnClickListener { finish() }
        titleLayout.post { scroll(0) }
    }

    fun setTitle(title: String) = titleHelper.setTitle(title)

    fun scroll(dy: Int) = titleHelper.scroll(dy, statusBarConfig)
}
