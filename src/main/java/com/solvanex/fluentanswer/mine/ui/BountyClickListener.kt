/*
 * Click handler that opens the tip dialog for one row with the row's id, the answerer's yunxinid
 * (null without an answer) and rewardAmt.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class BountyClickListener(private val adapter: MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.ui.showBountyDialog(bean.id,bean.appAnswerVO?.yunxinid,bean.rewardAmt)//打赏弹框
    }
}
