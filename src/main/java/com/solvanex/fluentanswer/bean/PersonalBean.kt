/*
 * Parses one user's profile. Every field, sex and birthday included, is nullable text, so callers
 * must handle null for each field.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class PersonalBean : BaseBean() {

    var result: Personal? = null

    class Personal {
        var nickName: String? = null
        var imgUrl: String? = null
        var introduction: String? = null
        var sex: String? = null // "1" 男
        var birthday: String? = null
        var hometown: String? = null
        var home: String? = null
        var hobby: String? = null
        var school: String? = null
        var company: String? = null
        var post: String? = null
        var qrCode: String? = null
    }
}
