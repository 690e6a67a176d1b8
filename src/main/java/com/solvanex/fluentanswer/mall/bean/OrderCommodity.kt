/*
 * Describes one goods line of an order: product ids, name, picture, chosen attributes, and price
 * and quantity kept as strings.
 */
package com.solvanex.fluentanswer.mall.bean

import java.io.Serializable

/**
 * Serializable, so instances can be written with Java serialization; all fields are read-only and
 * default to null.
 */
class OrderCommodity : Serializable {
    /**
     * 商品属性集合
     */
    val attributeText: String? = null

    /**
     * 商品id
     */
    val goodsId: String?=null

    /**
     * 商品名称
     */
    val goodsName: String? = null

    /**
     * 商品id
     */
    val id: String? = null

    /**
     * 商品是否评论：1-是；0-否
     */
    val isComment: String? = null

    /**
     * 商品属性
     */
    val itemsId: String? = null

    /**
     * 商品图片
     */
    val picture: String? = null

    /**
     * 商品金额
     */
    val price: String? = null

    /**
     * 商品数量
     */
    val quantity: String? = null
}
