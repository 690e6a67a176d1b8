/*
 * Models an industry response as a page of industry categories with child items, where both levels
 * carry their own selection state.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class IndustryBean : BaseBean(), Serializable {

    var result: Page<Industry>? = null

    class Industry {
        var id: String? = null
        var dictName: String? = null
        var children: List<IndustryItem>? = null
        var isSelected: Boolean = false
        /**
         * Nullable, so null means no position has been recorded.
         */
        var Selectedposition: Int? = null
    }

    class IndustryItem {
        var itemText: String? = null
        var id: String? = null
        var dictId: String? = null
        var isSelected: Boolean = false
    }
}
