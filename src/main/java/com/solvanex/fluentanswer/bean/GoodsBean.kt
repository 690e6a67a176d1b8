/*
 * Parses one item's full details, including a main image and five more image addresses, a location
 * and a user profile with certification flags. Goods is Serializable, so it can be put into a
 * Bundle.
 */
package com.solvanex.fluentanswer.bean

import android.view.View
import com.base.library.bean.BaseBean
import java.io.Serializable

class GoodsBean : BaseBean() {

    var result: Goods? = null

    class Goods : Serializable {
        var id: String? = null
        var goodsTitle: String? = null
        var goodsDesc: String? = null
        var goodsPrice: String? = null
        var goodsNum: String? = null
        var goodsType: String? = null // 0 实体商品, 1 虚拟商品
        var typeId: String? = null
        var typeName: String? = null
        var fileType: String? = null
        var mianUrl: String? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
        var img4Url: String? = null
        var img5Url: String? = null
        var addr: String? = null
        /**
         * Coordinates arrive as text; convert them before using them as numbers.
         */
        var lon: String? = null
        var lat: String? = null
        var nickName: String? = null
        var company: String? = null
        var post: String? = null
        var imgUrl: String? = null
        var yunxinid: String? = null
        var proCert: String? = null
        var idCert: String? = null
        var entCert: String? = null

        /**
         * Functions here, unlike the properties in FriendsListBean and TopicBean; only "0" gives
         * View.GONE, while anything else, null included, gives View.VISIBLE.
         */
        fun isproCert(): Int = if (proCert == "0") View.GONE else View.VISIBLE

        fun isidCert(): Int = if (idCert == "0") View.GONE else View.VISIBLE

        fun isentCert(): Int = if (entCert == "0") View.GONE else View.VISIBLE
    }
}
