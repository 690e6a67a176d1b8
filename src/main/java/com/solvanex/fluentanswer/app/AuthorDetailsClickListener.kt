/*
 * Click listener that opens UserDetailsUI for the question's author, taking userId from the
 * question bean rather than from an answer row.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean

class AuthorDetailsClickListener(private val xiu: MyQuestionDetailsUIXiu,
                                 private val bean: QuestionInfoBean) : View.OnClickListener{
    override fun onClick(v: View) {
        UserDetailsUI.startUI(xiu,bean.result?.userId,"1")
    }
}
