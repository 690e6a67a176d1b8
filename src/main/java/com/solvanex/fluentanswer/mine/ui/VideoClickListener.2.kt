package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.app.VideoPlayerUi
import com.solvanex.fluentanswer.bean.MyQuestioningListBean

internal class VideoClickListener(private val adapter: MyQuestioningUI.MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        VideoPlayerUi.start(adapter.mContext, bean.videoUrl)
    }

}
