/*
 * Response wrapper with a nullable Boolean result for an SMS code check.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class CheckSmsCodeBean: BaseBean() {
    var result:Boolean? = null
}
