/*
 * Click listener that opens GoodsDetailsUI for the goods linked to the question, passing goodsId
 * from the bean's result, or null when result is null.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI

class GoodsDetailsClickListener(private val xiu: MyQuestionDetailsUIXiu,
                                private val bean: QuestionInfoBean) : View.OnClickListener{
    override fun onClick(v: View) {
        GoodsDetailsUI.start(xiu,bean.result?.goodsId)
    }
}
