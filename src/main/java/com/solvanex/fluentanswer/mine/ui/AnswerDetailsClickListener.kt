/*
 * Click handler that opens the answer details screen for one row.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.app.AnswerDetailsUI
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class AnswerDetailsClickListener(private val adapter: MyQuestioningAdapter,private val bean: MyQuestioningListBean.QuestioningList) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The answer id is null when the row has no answer, and the question id is read from the
        // hosting screen's launch intent rather than from the row.
        AnswerDetailsUI.startUI(adapter.mContext,  bean.appAnswerVO?.id,adapter.ui.intent.getStringExtra("quesid"))
    }
}
