/*
 * Click listener that opens the screen's bounty dialog for one answer row, passing that row's
 * qusId and yunxinid.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class ReplyBountyClickListener(private val xiu: MyQuestionDetailsUIXiu,
                          private val question: MyAnswerListBean.QuestionList) : View.OnClickListener {
    override fun onClick(v: View) {
        xiu.showBountyDialog(question.qusId,question.yunxinid)
    }
}
