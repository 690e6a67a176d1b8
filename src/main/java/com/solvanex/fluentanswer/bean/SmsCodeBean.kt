/*
 * Response wrapper whose result carries one SMS code string.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class SmsCodeBean : BaseBean() {

    var result: SmsCode? = null

    class SmsCode{
        var smsCode: String? = null
    }
}
