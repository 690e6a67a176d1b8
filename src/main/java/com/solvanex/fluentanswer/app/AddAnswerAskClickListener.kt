/*
 * Click listener that passes its bound question row to the screen's addAnswerAsk, so each row's
 * button acts on its own question.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.MyAnswerListBean

class AddAnswerAskClickListener(private val xiu: MyQuestionDetailsUIXiu,
                                private val question: MyAnswerListBean.QuestionList) : View.OnClickListener{
    override fun onClick(v: View) {
        xiu.addAnswerAsk(question)
    }
}
