/*
 * On click, starts VideoPlayerUi with owner.ui and the result's videoUrl, which is null when
 * result is null.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class AnswerInfoVideoClickListener(private val owner: AnswerInfoCallback, private val bean: QuestionInfoBean) : View.OnClickListener {
    override fun onClick(view: View?) {
        VideoPlayerUi.start(owner.ui,bean.result?.videoUrl)
    }

}
