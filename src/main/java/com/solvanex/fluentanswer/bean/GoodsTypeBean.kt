/*
 * Parses a page of item categories; a null typeName prints as an empty string.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class GoodsTypeBean : BaseBean() {

    var result: Page<GoodsType>? = null

    class GoodsType {
        var id: String? = null
        var typeName: String? = null

        // SingleDialog lists each type by toString()
        override fun toString(): String = typeName ?: ""
    }
}
