/*
 * Holds publish, answer, topic, question, buy and sell counts, each kept as a nullable string
 * rather than a number.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class MineStatBean : BaseBean() {

    var result: MineStat? = null

    class MineStat {
        var publishNum: String? = null
        var answerNum: String? = null
        var topicNum: String? = null
        var questionsNum: String? = null
        var buyNum: String? = null
        var sellNum: String? = null
    }
}
