/*
 * Click handler that opens the user details screen for the row's own yunxinid.
 * UserDetailsAnswerClickListener uses the answer's yunxinid instead.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class UserDetailsClickListener(private val adapter: MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        UserDetailsUI.startUI(adapter.mContext, bean.yunxinid, "1")
    }
}
