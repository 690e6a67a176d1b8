/*
 * Parses one order's details from a server reply into Buy, the same shape SellBean reuses for sold
 * orders. Buy is Serializable, so it can be put into a Bundle or an Intent.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class BuyBean : BaseBean() {

    var result: Buy? = null

    /**
     * One order as the buyer and the seller see it; also built by hand for UserEvaluateUi.
     */
    class Buy : Serializable {
        var id: String? = null
        var orderStatus: String? = null
        var goodsStatus: String? = null
        var hadVirtual: String? = null
        var hadComment: String? = null
        var goodsId: String? = null
        var goodsTitle: String? = null
        var mianUrl: String? = null
        /**
         * Amounts, statuses and flags all arrive as text; parse orderAmt before any arithmetic.
         */
        var orderAmt: String? = null
        var nickName: String? = null
        var phone: String? = null
        var province: String? = null
        var city: String? = null
        var area: String? = null
        var addr: String? = null
        var outTradeNo: String? = null
        var createTime: String? = null
        var deliveryTime: String? = null
        var logisticsName: String? = null
        var logisticsNo: String? = null
    }
}
