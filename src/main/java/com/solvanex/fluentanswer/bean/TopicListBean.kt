/*
 * Parses a page of topics with only id, title, content and creation time, and no author data.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class TopicListBean : BaseBean() {

    var result: Page<Topic>? = null

    class Topic {
        var id: String? = null
        var title: String? = null
        var content: String? = null
        var createTime: String? = null
    }
}
