/*
 * On click, opens UserDetailsUI with the result's userId (null when result is null) and the fixed
 * argument "1".
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class AnswerInfoAvatarClickListener(private val owner: AnswerInfoCallback,private val bean: QuestionInfoBean) : View.OnClickListener {

    override fun onClick(view: View?) {
        UserDetailsUI.startUI(owner.ui, bean.result?.userId,"1")

    }
}
