/*
 * Reuses HomeFm's question list, limited to one user, in its own layout.
 */
package com.solvanex.fluentanswer.app.fm

import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.home.fragment.HomeFm

/**
 * 用户详情：他的提问（首页的问题列表，只取这个用户的）
 */
class UserQuestionFm : HomeFm() {

    override val layout = R.layout.ui_layout_pullview

    /**
     * Call before the first load, since each load reads userId; returns this for chaining.
     */
    fun setUserId(userId: String?): UserQuestionFm {
        this.userId = userId
        return this
    }
}
