/*
 * Handles the choice made in the rating dialog. Each of the four known keys sends its label to
 * AddAnswerEvaluate, together with the question id, this row's answer id and the row's tv_2 view.
 * Keys "1" and "2" then build a thanks dialog, store it in the screen's thanksDialog field and
 * show it, and that dialog's choices go to SatisfiedDialogHandler for the same row. Any other key
 * does nothing, because the when has no else branch.
 */
package com.solvanex.fluentanswer.app

import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.dialog.SingleDialog

class EvaluateSelectionHandler(
    private val xiu: MyQuestionDetailsUIXiu,
    private val question: MyAnswerListBean.QuestionList,
    private val holder: RecyclerHolder
) : (KeyValue) -> Unit {
    override fun invoke(it: KeyValue) {
        when (it.value) {
            "1" -> {
                // The first id is the question's own and stays null until questionInfoBean and its
                // result are set; the second is this answer row's id.
                xiu.AddAnswerEvaluate("非常满意", xiu.questionInfoBean?.result?.id, question.id,
                    holder.itemView.findViewById(R.id.tv_2)
                )
                // The thanks dialog is built for this row's answer each time.
                run {
                    xiu.thanksDialog = SingleDialog(xiu, SatisfiedDialogHandler(xiu, question))
                    xiu.thanksDialog!!.setData("答谢", mutableListOf(
                        KeyValue("打赏","1"),
                        KeyValue("说声谢谢","2")
                    ))
                }
                xiu.thanksDialog!!.setVisibleOrHide(false)
                xiu.thanksDialog!!.show()
            }
            "2" -> {
                // This case matches "1" except for the label, so a plain satisfied rating also
                // offers thanks.
                xiu.AddAnswerEvaluate("满意" ,xiu.questionInfoBean?.result?.id, question.id,
                    holder.itemView.findViewById(R.id.tv_2))
                run {
                    xiu.thanksDialog = SingleDialog(xiu, SatisfiedDialogHandler(xiu, question))
                    xiu.thanksDialog!!.setData("答谢", mutableListOf(
                        KeyValue("打赏","1"),
                        KeyValue("说声谢谢","2")
                    ))
                }
                xiu.thanksDialog!!.setVisibleOrHide(false)
                xiu.thanksDialog!!.show()
            }
            "3" -> {
                // Negative ratings ("3" and "4") only record the rating, and no thanks dialog
                // follows.
                xiu.AddAnswerEvaluate("不满意",xiu.questionInfoBean?.result?.id, question.id,
                    holder.itemView.findViewById(R.id.tv_2))
            }
            "4" -> {
                xiu.AddAnswerEvaluate("差评",xiu.questionInfoBean?.result?.id, question.id,
                    holder.itemView.findViewById(R.id.tv_2))
            }
        }
    }
}
