/*
 * Click listener that opens AnswerDetailsUI for one answer row, pairing that row's id with the
 * yunxinid and rewardAmt shared by the whole screen.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class AnswerDetailsClickListener(private val adapter: MyQuestionDetailsUIXiu.MyReplyQuestionAdapter,
                                 private val xiu: MyQuestionDetailsUIXiu,
                                 private val question: MyAnswerListBean.QuestionList) : View.OnClickListener{
    override fun onClick(v: View) {
        // The ?. chain passes null for yunxinid and rewardAmt while questionInfoBean or its result
        // has not been set.
        AnswerDetailsUI.startUI(adapter.mContext,question.id,xiu.questionInfoBean?.result?.yunxinid,xiu.questionInfoBean?.result?.rewardAmt)
    }
}
