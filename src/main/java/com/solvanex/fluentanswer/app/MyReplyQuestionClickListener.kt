/*
 * On click, opens AnswerDetailsUI for the question's id and reward amount, with null as the third
 * argument. The id and the amount are both null when questions is null.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class MyReplyQuestionClickListener(private val adapter: AnswerDetailsUI.MyReplyQuestionAdapter, private val bean: MyAnswerListBean.QuestionList) : View.OnClickListener {
    override fun onClick(view: View?) {
        AnswerDetailsUI.startUI(adapter.mContext,bean.questions?.id,null,bean.questions?.rewardAmt)
    }

}
