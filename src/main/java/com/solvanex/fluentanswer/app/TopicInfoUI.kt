/*
 * Shows the detail of one message. The start method puts an optional date and content into the
 * intent, and onCreate reads them back, showing the date as plain text and the content as rendered
 * HTML.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_topic_info.*

class TopicInfoUI : WhiteActionBarUI() {

    companion object {
        /**
         * Either argument may be omitted. The extra is then stored as null.
         */
        fun start(context: Context, date: String? = null, content: String? = null) {
            val intent = Intent(context, TopicInfoUI::class.java)
            intent.putExtra("DATE", date)
            intent.putExtra("CONTENT", content)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_topic_info)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "消息详情")
        titleHelper.setActionBarLine(true)
        tv_date.text = intent.getStringExtra("DATE")
        // Renders the HTML markup in the content as styled text instead of showing the raw tags.
        tv_content.text = Html.fromHtml(intent.getStringExtra("CONTENT"))

    }

}
