/*
 * Lets the user publish a new topic. The post button runs AddTopic, which requires a title and a
 * description and then sends both with the login token to the add endpoint. On success it shows
 * the server's message and closes the screen. On any failure it closes the loading dialog, shows
 * the error and keeps the entered text on screen so the user can retry.
 */
package com.solvanex.fluentanswer.app

import android.os.Bundle
import com.base.library.expansion.isEmpty
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.bean.TopicBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.ui_topic_post.*

class TopicPostUI : PostActionBarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_topic_post)

        tvTitle.text = "发布话题"

        btnPost.setOnClickListener {


            AddTopic()
        }
    }

    private fun AddTopic() {
        // Checks the title first, so when both fields are empty only the title's hint is shown.
        if (etTitle.isEmpty()) {
            showToast(etTitle.hint)
            return
        }

        if (etDescription.isEmpty()) {
            showToast(etDescription.hint)
            return
        }

        val map = hashMapOf<String, Any>()
        map["title"] = etTitle.text.toString()
        map["content"] = etDescription.text.toString()


        map["token"] =
            MyApplication.getLoginData()?.token!!

        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://api.example:8090/wenda/api/appTopic/add", map),
            JsonObject(),
            { b, result ->
                val body = JsonUtil.getBean(result, TopicBean::class.java)
                // Success also needs a non-null result in the reply. A reply without one takes the
                // error branch even if the HTTP check passed.
                if (b && body != null && body.httpCheck() && body.result != null) {
                    showToast(body.getMessage())

                    finish()
                } else {//显示错误提示
                    closeLoadingDialog()
                    showError(result, body)
                }
            },
            true
        )
    }
}
