/*
 * Response wrapper whose result is a page of couriers, each with an id, a name and a code.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class ExpressBean: BaseBean() {
    var result: Page<Express>? = null

    class Express{
        var id: String? = null
        var expressName: String? = null//名称
        var expressNo: String? = null//code
    }

}
