/*
 * Handles a click on a question's reply control: with no login data it opens LoginUI, otherwise
 * the reply-posting screen with the question's id and title.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class AnswerInfoReplyClickListener(private val owner: AnswerInfoCallback,private val bean: QuestionInfoBean) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (MyApplication.loginData == null)
            owner.ui.openUI(LoginUI::class.java)
        else QuestionReplyPostUI.startUI(owner.ui, bean.result?.id, bean.result?.title)
    }
}
