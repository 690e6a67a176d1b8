/*
 * Acts on the rating dialog's choice: each of the four options posts its label through
 * AddAnswerEvaluate with the answer id and the tv_2 view, and options "1" and "2" then also show a
 * thanks dialog whose choices go to a BountyOptionHandler. Other values do nothing.
 */
package com.solvanex.fluentanswer.app

import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.dialog.SingleDialog

class EvaluationOptionHandler(val owner: EvaluateClickListener) : (KeyValue)->Unit {
    override fun invoke(keyValue: KeyValue) {
        when (keyValue.value) {
            "1" //非常满意
            -> {
                owner.owner.ui.AddAnswerEvaluate("非常满意",owner.bean.result!!.id,owner.owner.ui.findViewById(R.id.tv_2))
                // The thanks dialog is created only once and stored on ui, so both positive
                // branches share one instance, bound to the handler that first built it.
                if (owner.owner.ui.thanksDialog == null) {
                    owner.owner.ui.thanksDialog = SingleDialog(owner.owner.ui,BountyOptionHandler(this))
                    owner.owner.ui.thanksDialog!!.setData("答谢", mutableListOf(KeyValue("打赏", "1"), KeyValue("说声谢谢", "2")))
                }
                // setVisibleOrHide(false) runs before every show, as it does in
                // EvaluateClickListener.
                owner.owner.ui.thanksDialog!!.setVisibleOrHide(false)
                owner.owner.ui.thanksDialog!!.show()
            }
            "2" //满意
            -> {
                owner.owner.ui.AddAnswerEvaluate("满意",owner.bean.result!!.id,owner.owner.ui.findViewById(R.id.tv_2))
                if (owner.owner.ui.thanksDialog == null) {
                    owner.owner.ui.thanksDialog = SingleDialog(owner.owner.ui,BountyOptionHandler(this))
                    owner.owner.ui.thanksDialog!!.setData("答谢", mutableListOf(KeyValue("打赏", "1"), KeyValue("说声谢谢", "2")))
                }
                owner.owner.ui.thanksDialog!!.setVisibleOrHide(false)
                owner.owner.ui.thanksDialog!!.show()
            }
            "3" //不满意
            -> {
                // The two negative ratings post the evaluation without offering the thanks dialog.
                owner.owner.ui.AddAnswerEvaluate("不满意",owner.bean.result!!.id,owner.owner.ui.findViewById(R.id.tv_2))
            }
            "4" //差评
            -> {
                owner.owner.ui.AddAnswerEvaluate("差评",owner.bean.result!!.id,owner.owner.ui.findViewById(R.id.tv_2))
            }
        }

    }
}
