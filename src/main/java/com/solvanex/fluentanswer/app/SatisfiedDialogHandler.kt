package com.solvanex.fluentanswer.app

import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class SatisfiedDialogHandler(
    private val xiu: MyQuestionDetailsUIXiu,
    private val question: MyAnswerListBean.QuestionList
) : (KeyValue) -> Unit {
    /**
     * Acts the same as VerySatisfiedDialogHandler for both options.
     */
    override fun invoke(it: KeyValue) {
        when (it.value) {
            "1" -> {
                xiu.showBountyDialog(question.qusId, question.yunxinid)
            }
            "2" -> {
                xiu.addAnswerAskThanks("谢谢",xiu.questionInfoBean?.result?.id,question.id)
            }
        }
    }
}
