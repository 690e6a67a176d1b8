/*
 * Handles the choice made in the thanks dialog. Key "1" opens the same bounty dialog as
 * ReplyBountyClickListener for this row, key "2" sends thanks through addAnswerAskThanks, and any
 * other key does nothing.
 */
package com.solvanex.fluentanswer.app

import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class SatisfiedDialogHandler(
    private val xiu: MyQuestionDetailsUIXiu,
    private val question: MyAnswerListBean.QuestionList
) : (KeyValue) -> Unit {
    override fun invoke(it: KeyValue) {
        when (it.value) {
            "1" -> {
                xiu.showBountyDialog(question.qusId, question.yunxinid)
            }
            "2" -> {
                // Passes the question id from questionInfoBean, which is null until it is set, and
                // this row's answer id.
                xiu.addAnswerAskThanks("谢谢",xiu.questionInfoBean?.result?.id,question.id)
            }
        }
    }
}
