/*
 * On click, calls showBountyDialog on owner.ui with the result's id; result must be non-null or
 * `!!` throws.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class AnswerInfoBountyClickListener(private val owner: AnswerInfoCallback,private val bean: QuestionInfoBean) : View.OnClickListener {

    override fun onClick(view: View?) {
        owner.ui.showBountyDialog(bean.result!!.id)
    }
}
