/*
 * Parses a page of friend requests, each carrying the other user's profile and three certification
 * flags.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

class FriendsListBean : BaseBean() {

    var result: Page<Friends>? = null

    /**
     * A friend request; status "0" waiting, "1" accepted, "2" refused.
     */
    class Friends {
        var id: String? = null
        var yunxinid: String? = null
        var status: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var company: String? = null
        var post: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var entCert: String? = null

        /**
         * Maps a flag to a View visibility where only "0" hides; any other text, null included,
         * shows, so a missing proCert leaves the view visible.
         */
        val isproCert: Int get() = if (proCert == "0") View.GONE else View.VISIBLE

        val isidCert: Int get() = if (idCert == "0") View.GONE else View.VISIBLE

        val isentCert: Int get() = if (entCert == "0") View.GONE else View.VISIBLE
    }
}
