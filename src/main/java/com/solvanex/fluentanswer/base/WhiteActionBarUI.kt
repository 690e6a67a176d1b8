/*
 * Base for activities that give content layouts a white full action bar, night status and an
 * action-bar line.
 */
package com.solvanex.fluentanswer.base

import com.base.library.ui.FullActionBarUI

open class WhiteActionBarUI: FullActionBarUI() {
    override fun setContentView(layout: Int) {
        setDefaultFullBarBg(android.R.color.white,layout)
        setNightStatus()
        titleHelper.setActionBarLine(true)
    }

}
