/*
 * Wraps one page of Publish goods entries, each a Serializable set of nullable listing fields.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

import java.io.Serializable

class PublishListBean: BaseBean() {
    var result: Page<Publish>? = null

    class Publish: Serializable {
        var goodsTitle: String? = null
        var goodsType: String? = null
        var goodsPrice: String? = null
        var id: String? = null
        var mianUrl: String? = null
        var status: String? = null
    }
}
