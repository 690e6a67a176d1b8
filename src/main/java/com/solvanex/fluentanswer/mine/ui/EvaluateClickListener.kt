/*
 * Drives the rating flow for one answered row. A click opens a four-option rating dialog, and each
 * option submits its rating for the row through the adapter. The two positive ratings then open a
 * thank-you dialog that offers either the tip dialog or a plain thanks message; the two negative
 * ratings stop once they have submitted. Both dialogs are stored on the hosting screen and replace
 * whatever dialog object was held there before.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class EvaluateClickListener(private val adapter: MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList, private val holder: RecyclerHolder) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The rating dialog is built on each click, so its lambda rates this row's answer.
        run {
            adapter.ui.singleDialog = SingleDialog(adapter.ui, { item ->
                when (item.value) {
                    "1" -> {
                        // The rating text sent is the option's own label, and the row's tv_2 label
                        // is handed over with the request.
                        adapter.AddAnswerEvaluate("非常满意", bean.id, bean.appAnswerVO?.id, holder.itemView.findViewById<TextView>(R.id.tv_2))
                        // The thank-you dialog is likewise built for this row.
                        run {
                            adapter.ui.thanksDialog = SingleDialog(adapter.ui, { item ->
                                when (item.value) {
                                    "1" -> {
                                        // Uses the same arguments as BountyClickListener, so both
                                        // paths open the same tip dialog.
                                        adapter.ui.showBountyDialog(bean.id,bean.appAnswerVO?.yunxinid,bean.rewardAmt)//打赏弹框
                                    }
                                    "2" -> {
                                        // Sends the fixed thanks text for this row and its answer
                                        // id (null when there is no answer).
                                        adapter.addAnswerAskThanks("谢谢", bean.id, bean.appAnswerVO?.id)
                                    }
                                }
                            })
                            adapter.ui.thanksDialog!!.setData("答谢", mutableListOf<KeyValue>(KeyValue("打赏", "1"), KeyValue("说声谢谢", "2")))
                        }
                        // Shown as soon as AddAnswerEvaluate returns; nothing here checks the
                        // outcome of the rating first.
                        adapter.ui.thanksDialog!!.setVisibleOrHide(false)
                        adapter.ui.thanksDialog!!.show()
                    }
                    "2" -> {
                        // Same flow as the top rating; only the rating text differs.
                        adapter.AddAnswerEvaluate("满意", bean.id, bean.appAnswerVO?.id, holder.itemView.findViewById<TextView>(R.id.tv_2))
                        run {
                            adapter.ui.thanksDialog = SingleDialog(adapter.ui, { item ->
                                when (item.value) {
                                    "1" -> {
                                        adapter.ui.showBountyDialog(bean.id,bean.appAnswerVO?.yunxinid,bean.rewardAmt)//打赏弹框
                                    }
                                    "2" -> {
                                        adapter.addAnswerAskThanks("谢谢", bean.id, bean.appAnswerVO?.id)
                                    }
                                }
                            })
                            adapter.ui.thanksDialog!!.setData("答谢", mutableListOf<KeyValue>(KeyValue("打赏", "1"), KeyValue("说声谢谢", "2")))
                        }
                        adapter.ui.thanksDialog!!.setVisibleOrHide(false)
                        adapter.ui.thanksDialog!!.show()
                    }
                    "3" -> {
                        // Negative ratings only submit, and no thank-you dialog follows.
                        adapter.AddAnswerEvaluate("不满意", bean.id, bean.appAnswerVO?.id, holder.itemView.findViewById<TextView>(R.id.tv_2))
                    }
                    "4" -> {
                        adapter.AddAnswerEvaluate("差评", bean.id, bean.appAnswerVO?.id, holder.itemView.findViewById<TextView>(R.id.tv_2))
                    }
                }
            })
            // Each option's value, "1" to "4", picks the matching branch of the when above.
            adapter.ui.singleDialog!!.setData("您对他的回答结果还满意吗?", mutableListOf<KeyValue>(KeyValue("非常满意", "1"), KeyValue("满意", "2"), KeyValue("不满意", "3"), KeyValue("差评", "4"),))
        }
        adapter.ui.singleDialog!!.setVisibleOrHide(false)
        adapter.ui.singleDialog!!.show()


    }
}
