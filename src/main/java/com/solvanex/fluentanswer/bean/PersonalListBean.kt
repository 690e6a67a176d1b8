/*
 * Parses a plain list of user profiles rather than a Page, so no paging information comes with it;
 * isSelected starts false and is kept on each entry.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean

class PersonalListBean : BaseBean() {

    var result: MutableList<Personal>? = null

    class Personal {
        var userId: String? = null // 云信账号
        var nickName: String? = null
        var imgUrl: String? = null
        var company: String? = null
        var post: String? = null
        var sex: String? = null // "0" 女
        var birthday: String? = null
        var home: String? = null
        var hometown: String? = null
        var hobby: String? = null
        var introduction: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var entCert: String? = null
        var isSelected = false // checked in ContactsSelectUi

        /**
         * Only "0" hides the view; any other value, null included, keeps it visible.
         */
        fun isproCert(): Int = if (proCert == "0") View.GONE else View.VISIBLE

        fun isidCert(): Int = if (idCert == "0") View.GONE else View.VISIBLE

        fun isentCert(): Int = if (entCert == "0") View.GONE else View.VISIBLE
    }
}
