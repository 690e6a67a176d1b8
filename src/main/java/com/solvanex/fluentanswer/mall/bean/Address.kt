/*
 * Holds one address as nullable strings plus a userSelect flag that isUserSelect reads back, and
 * is Serializable, so it can be put in an Intent or Bundle.
 */
package com.solvanex.fluentanswer.mall.bean

import java.io.Serializable

class Address : Serializable {
    var id: String? = null
    var consignee: String? = null
    var phone: String? = null
    var province: String? = null
    var city: String? = null
    var area: String? = null
    var addr: String? = null
    var hadDefault: String? = null // "1" 默认地址
    var userSelect = false // picked in AddressListUI
    val isUserSelect get() = userSelect
}
