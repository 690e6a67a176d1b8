/*
 * Click listener that opens UserDetailsUI for the author of one answer row, using the adapter's
 * context, that row's userId and the flag "1".
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class AuthorProfileClickListener(private val adapter: MyQuestionDetailsUIXiu.MyReplyQuestionAdapter,
                                 private val question: MyAnswerListBean.QuestionList) : View.OnClickListener{
    override fun onClick(v: View) {
        UserDetailsUI.startUI(adapter.mContext,question.userId,"1")
    }
}
