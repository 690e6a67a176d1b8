/*
 * On click, calls xiu.openUI with LoginUI when there is no login data. Otherwise it opens
 * QuestionReplyPostUI for the result's id and title, either of which may be null.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class ReplyClickListener(private val xiu: MyQuestionDetailsUIXiu,
                         private val bean: QuestionInfoBean) : View.OnClickListener {

    override fun onClick(v: View) {
        if (MyApplication.loginData == null) {
            xiu.openUI(LoginUI::class.java)
        } else {
            QuestionReplyPostUI.startUI(xiu,bean.result?.id,bean.result?.title)
        }
    }
}
