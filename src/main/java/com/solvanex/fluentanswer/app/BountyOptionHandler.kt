/*
 * Handles the thanks dialog's choices: "1" opens the bounty dialog for the answer id, and "2"
 * posts a fixed thanks message with the question and answer ids.
 */
package com.solvanex.fluentanswer.app

import com.base.library.bean.KeyValue

class BountyOptionHandler(private val owner: EvaluationOptionHandler) : (KeyValue)->Unit {
    override fun invoke(keyValue: KeyValue) {
        when (keyValue.value) {
            "1" //打赏
            -> {
                // ui is reached through EvaluationOptionHandler, then EvaluateClickListener, then
                // its AnswerInfoCallback.
                owner.owner.owner.ui.showBountyDialog(owner.owner.bean.result!!.id)
            }
            "2" //说声谢谢
            -> {
                owner.owner.owner.ui.addAnswerAskThanks("谢谢", owner.owner.bean.result!!.qusId, owner.owner.bean.result!!.id)
            }
        }
    }
}
