package com.solvanex.fluentanswer.app

import com.base.library.bean.KeyValue

class SecondBountyOptionHandler(private val owner: EvaluationOptionHandler) : (KeyValue)->Unit {
    override fun invoke(keyValue: KeyValue) {
        // Value "2" is matched but does nothing here.
        when (keyValue.value) {
            "1" //打赏
            -> {
                // Reaches the screen through the evaluation handler and its click listener.
                owner.owner.owner.ui.showBountyDialog(owner.owner.bean.result!!.id)
            }
            "2" //说声谢谢
            -> {
            }
        }
    }
}
