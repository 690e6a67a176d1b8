/*
 * Parses a page of orders. Each BuyList row lacks the phone, address, trade number and times of
 * BuyBean.Buy, but adds goodsPrice, imgUrl and yunxinid.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class BuyListBean : BaseBean() {

    var result: Page<BuyList>? = null

    class BuyList {
        var id: String? = null
        var orderStatus: String? = null
        var goodsStatus: String? = null
        var hadVirtual: String? = null
        var hadComment: String? = null
        var goodsId: String? = null
        var goodsTitle: String? = null
        var goodsPrice: String? = null
        var mianUrl: String? = null
        var orderAmt: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var yunxinid: String? = null
        var logisticsName: String? = null
        var logisticsNo: String? = null
    }
}
