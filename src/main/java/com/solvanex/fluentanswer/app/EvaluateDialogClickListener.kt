/*
 * Click listener that asks the user to rate one answer. Each click builds a SingleDialog with four
 * options keyed "1" to "4", stores it in the screen's evaluateDialog field and shows it. The
 * choice goes to EvaluateSelectionHandler, which is bound to the same question row and holder.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.KeyValue
import com.solvanex.fluentanswer.bean.MyAnswerListBean
import com.solvanex.fluentanswer.dialog.SingleDialog

/**
 * 除了可以回答感谢外   还可以对回答结果进行 评价
 */
class EvaluateDialogClickListener(
    private val xiu: MyQuestionDetailsUIXiu,
    private val question: MyAnswerListBean.QuestionList,
    private val holder: RecyclerHolder
) : View.OnClickListener{
    /**
     * The dialog is built on each click, so its handler rates this row's answer.
     */
    override fun onClick(v: View) {
        run {
            // Replacing the field on every click drops any dialog left from an earlier row, and
            // the !! calls below hold because the field was just assigned.
            xiu.evaluateDialog = SingleDialog(xiu,EvaluateSelectionHandler(xiu, question, holder))
            // These values must match the cases in EvaluateSelectionHandler; a value with no
            // matching case is ignored there.
            xiu.evaluateDialog!!.setData("您对他的回答结果还满意吗?", mutableListOf(
                KeyValue("非常满意","1"),
                KeyValue("满意","2"),
                KeyValue("不满意","3"),
                KeyValue("差评","4")
            ))
        }
        xiu.evaluateDialog!!.setVisibleOrHide(false)
        xiu.evaluateDialog!!.show()
    }
}
