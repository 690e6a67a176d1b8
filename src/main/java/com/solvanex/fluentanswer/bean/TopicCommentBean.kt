/*
 * Parses a page of comments, each with its author's profile, certification flags and a nested list
 * of replies as SubRemarks. subRemarks may be null as well as empty, so check both before listing
 * replies.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

class TopicCommentBean : BaseBean() {

    var result: Page<TopicComment>? = null

    class TopicComment {
        var id: String? = null
        var remark: String? = null
        var createTime: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var company: String? = null
        var post: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var entCert: String? = null
        var subRemarks: MutableList<SubRemarks>? = null

        /**
         * Only "0" yields View.GONE; null or any other text yields View.VISIBLE.
         */
        fun isproCert(): Int = if (proCert == "0") View.GONE else View.VISIBLE

        fun isidCert(): Int = if (idCert == "0") View.GONE else View.VISIBLE

        fun isentCert(): Int = if (entCert == "0") View.GONE else View.VISIBLE
    }

    /**
     * A reply under a comment; passiveNickName is empty when it answers the comment itself.
     */
    class SubRemarks {
        var id: String? = null
        var mainRemarkId: String? = null
        var nickName: String? = null
        var passiveNickName: String? = null
        var remark: String? = null
    }
}
