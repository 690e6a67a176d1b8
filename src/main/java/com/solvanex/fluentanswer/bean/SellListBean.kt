/*
 * Parses a page of sold orders, each reduced to status, title, image and amount, plus a user's
 * nickName, imgUrl and yunxinid.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class SellListBean : BaseBean() {

    var result: Page<SellList>? = null

    class SellList {
        var id: String? = null
        var orderStatus: String? = null
        var hadVirtual: String? = null
        var goodsTitle: String? = null
        var mianUrl: String? = null
        var orderAmt: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var yunxinid: String? = null
    }
}
