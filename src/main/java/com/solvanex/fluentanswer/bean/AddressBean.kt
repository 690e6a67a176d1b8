/*
 * Response wrapper whose result is a page of Address items.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import com.solvanex.fluentanswer.mall.bean.Address

class AddressBean: BaseBean() {
    var result:Page<Address>? =null
}
