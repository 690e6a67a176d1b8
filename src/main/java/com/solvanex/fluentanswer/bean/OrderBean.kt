/*
 * Parses a reply whose result carries only an order's id.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class OrderBean : BaseBean() {

    var result: Order? = null

    class Order {
        var id: String? = null
    }
}
