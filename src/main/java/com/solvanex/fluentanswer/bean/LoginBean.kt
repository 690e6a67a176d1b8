/*
 * Carries the tokens returned by login.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class LoginBean : BaseBean() {

    var result: LoginData? = null

    class LoginData: Serializable {
        var token: String? = null
        /**
         * Renamed on the JVM so it does not clash with the getter generated for the token
         * property.
         */
        @JvmName("tokenOrNull") fun getToken() = token
        var yunxinToken: String? = null
        var yunxinId: String? = null
    }
}
