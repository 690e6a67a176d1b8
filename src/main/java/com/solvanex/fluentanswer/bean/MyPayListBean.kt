/*
 * Models a server response holding one page of payment records, each able to format its amount
 * with a sign.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class MyPayListBean : BaseBean() {

    var result: Page<PayList>? = null

    class PayList {
        var id: String? = null
        var actualAmt: String? = null
        /**
         * 支付类型, 字典code：payType
         */
        var payType: String? = null
        var payType_dictText: String? = null
        /**
         * 支付方向
         */
        var payDirection: String? = null
        var successDate: String? = null   //支付成功时间

        /**
         * Only payDirection "1" gives a plus sign; any other value gives a minus; e.g. "1" with
         * "5.00" gives "+5.00".
         */
        val text: String
            get() = if (payDirection == "1") "+$actualAmt" else "-$actualAmt"
    }
}
