/*
 * On click, shows a four-option rating dialog whose choices go to an EvaluationOptionHandler.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.dialog.SingleDialog

class EvaluateClickListener(val owner: AnswerInfoCallback, val bean: QuestionInfoBean) : View.OnClickListener {
    override fun onClick(view: View?) {

        // The dialog is built only once and kept on owner.ui, so later clicks reuse it together
        // with the handler bound to whichever listener created it first.
        if (owner.ui.evaluateDialog == null) {
            owner.ui.evaluateDialog = SingleDialog(owner.ui,EvaluationOptionHandler(this))
            owner.ui.evaluateDialog!!.setData("您对他的回答结果还满意吗?", mutableListOf(KeyValue("非常满意", "1"), KeyValue("满意", "2"), KeyValue("不满意", "3"), KeyValue("差评", "4")))
        }
        owner.ui.evaluateDialog!!.setVisibleOrHide(false)
        owner.ui.evaluateDialog!!.show()
    }
}
