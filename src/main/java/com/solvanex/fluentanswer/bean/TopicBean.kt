/*
 * Parses one topic with its author's profile and certification flags; isproCert, isidCert and
 * isentCert turn each flag into a View visibility.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

class TopicBean : BaseBean() {

    var result: Topic? = null

    class Topic {
        var id: String? = null
        var title: String? = null
        var content: String? = null
        var createTime: String? = null
        var userId: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var company: String? = null
        var post: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var entCert: String? = null

        /**
         * Properties, so they are read without parentheses; "0" hides, and anything else, null
         * too, shows.
         */
        val isproCert: Int get() = if (proCert == "0") View.GONE else View.VISIBLE

        val isidCert: Int get() = if (idCert == "0") View.GONE else View.VISIBLE

        val isentCert: Int get() = if (entCert == "0") View.GONE else View.VISIBLE
    }
}
