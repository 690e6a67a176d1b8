/*
 * Holds a parsed hobby response: a page of hobby categories, each with child items whose
 * isSelected flag keeps a selection in memory.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class HobbyBean : BaseBean() {

    var result: Page<Hobby>? = null

    class Hobby {
        var id: String? = null
        var dictName: String? = null
        var children: List<HobbyItem>? = null
    }

    class HobbyItem {
        var itemText: String? = null
        var id: String? = null
        var dictId: String? = null
        var isSelected: Boolean = false
    }
}
