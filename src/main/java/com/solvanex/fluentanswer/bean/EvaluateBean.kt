/*
 * Parses a page of Serializable evaluations, each with text fields and a nullable rating.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class EvaluateBean : BaseBean() {

    var result: Page<Evaluate>? = null

    class Evaluate : Serializable {
        var nickName: String? = null
        var imgUrl: String? = null
        var content: String? = null
        var createTime: String? = null
        @JvmField var descLevel: Int? = null // 评分
        val DescLevel: Int? get() = descLevel
    }
}
