/*
 * Parses a user's name, image, company and post; UserInfo is Serializable, so it fits in a Bundle.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class UserInfoBean : BaseBean() {

    var result: UserInfo? = null

    class UserInfo : Serializable {
        var nickName: String? = null
        var imgUrl: String? = null
        var company: String? = null
        var post: String? = null
    }
}
