/*
 * Base for activities that wrap each content layout in the post-theme title bar, set night status
 * and finish when back is tapped.
 */
package com.solvanex.fluentanswer.base

import android.widget.ImageView
import com.base.library.ui.FullActionBarUI
import com.solvanex.fluentanswer.R

open class PostActionBarUI: FullActionBarUI() {

    override fun setContentView(layout: Int) {
        setContentView(R.layout.title_post_theme,layout)
        setNightStatus()
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
    }

}
