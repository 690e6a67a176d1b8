/*
 * Parses a page of complaint reasons; a null reason prints as an empty string.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class ComplaintListBean : BaseBean() {

    var result: Page<ComplaintType>? = null

    class ComplaintType {
        var id: String? = null
        var reason: String? = null

        // SingleDialog lists each reason by toString()
        override fun toString(): String = reason ?: ""
    }
}
