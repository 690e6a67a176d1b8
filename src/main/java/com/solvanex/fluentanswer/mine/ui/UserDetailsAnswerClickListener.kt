/*
 * Click handler that opens the user details screen for the answerer of a row, using the answer's
 * yunxinid (null without an answer) and the fixed "1".
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class UserDetailsAnswerClickListener(private val adapter: MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList) : View.OnClickListener {
    override fun onClick(v: View?) {
        UserDetailsUI.startUI(adapter.mContext, bean.appAnswerVO?.yunxinid, "1")
    }
}
