/*
 * Shows a static screen about the platform: start() puts the optional orderId under the "OrderId"
 * extra and launches it, and onCreate only inflates the layout and sets a back button and the
 * title.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI

/***
 *
 *   desc   : 关于平台界面
 */
class AboutPlatformUi : WhiteActionBarUI() {

    companion object {
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, AboutPlatformUi::class.java)

            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_about)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "关于平台")
    }
}
