/*
 * Handles the server reply to a rating submission by parsing the JSON into a BaseBean. An accepted
 * reply locks the row's rating label and marks it rated; any other reply closes the loading dialog
 * and reports the error.
 */
package com.solvanex.fluentanswer.mine.ui

import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI.MyQuestioningAdapter

/**
 * description ： （回答）我的提问评论提交回调类（在此类中进行处理回调后的业务）
 */
 class AddAnswerEvaluateCallback (private val adapter: MyQuestioningAdapter,
                                             private val tv2: TextView) : (Boolean, String) -> Unit {
    override fun invoke(isSuccess: Boolean, json: String) {
        val result = JsonUtil.getBean(json, BaseBean::class.java)
        // All three checks must pass: a reply that fails to parse (null) or fails httpCheck goes
        // to the error branch along with the raw JSON.
        if (isSuccess && result != null && result.httpCheck()) {
            tv2.isEnabled = false
            tv2.text="已评价"
        } else {
            adapter.ui.closeLoadingDialog()
            adapter.ui.showError(json, result)
        }
    }
}
