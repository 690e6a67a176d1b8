/*
 * Parses a page of items with title, price, mianUrl and a user's nickName, imgUrl and yunxinid.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class GoodsListBean : BaseBean() {

    var result: Page<Goods>? = null

    class Goods {
        var id: String? = null
        var goodsTitle: String? = null
        var goodsPrice: String? = null
        var mianUrl: String? = null
        var nickName: String? = null
        var imgUrl: String? = null
        var yunxinid: String? = null
    }
}
