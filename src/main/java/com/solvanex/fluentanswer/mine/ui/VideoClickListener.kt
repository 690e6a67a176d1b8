/*
 * Click handler that starts the video player screen from the adapter's context with the row's
 * videoUrl, which is passed on unchecked.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import com.solvanex.fluentanswer.app.VideoPlayerUi
import com.solvanex.fluentanswer.bean.MyQuestioningListBean
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

class VideoClickListener(private val adapter: MyQuestioningAdapter, private val bean: MyQuestioningListBean.QuestioningList) : View.OnClickListener {
    override fun onClick(v: View?) {
        VideoPlayerUi.start(adapter.mContext, bean.videoUrl)
    }
}
