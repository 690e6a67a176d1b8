/*
 * Response wrapper whose result holds one article's title, content and id.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class ArticleBean: BaseBean() {
    var result: Article? = null
        class Article{
            var articleTitle: String? = null
            var articleContent: String? = null
            var id: String? = null
        }
}
