/*
 * Parses a server reply carrying a single Address as its result.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import com.solvanex.fluentanswer.mall.bean.Address

class AddressInfoBean : BaseBean() {
    var result: Address? = null
}
