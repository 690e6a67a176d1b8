/*
 * Models a paged order response: data wraps Order items in a Page, and each Order pairs its list
 * of goods lines with one OrderInfo header. Every field is a read-only val that defaults to null,
 * except status.
 */
package com.solvanex.fluentanswer.mall.bean

import com.base.library.bean.BaseBean

class OrderBean : BaseBean() {
    val data: Page<Order>? = null

    class Order {
        val orderGoods: MutableList<OrderCommodity>? = null
        /**
         * Despite the name, orderList holds a single OrderInfo header, not a list.
         */
        val orderList: OrderInfo? = null
    }

    /**
     * status is the only var, so an order's state can be changed in place without rebuilding the
     * object; its codes are strings such as "10" or "60" that match OrderStatus.status.
     */
    class OrderInfo {
        val assembleId: String?=null

        val code: String? = null

        /**
         * 创建时间
         */
        val createDate: String? = null

        /**
         * 发单方头像
         */
        val headIcon: String? = null

        /**
         * 发单方环信id
         */
        val imId: String? = null

        /**
         * 用户id
         */
        val mId: String? = null

        val memberId: String? = null

        /**
         * 备注
         */
        val message: String? = null

        /**
         * 发单方ID
         */
        val mid: String? = null

        /**
         * 发单方昵称
         */
        val nickName: String? = null

        /**
         * 支付金额
         */
        val orderAmount: String? = null

        /**
         * 订单id
         */
        val orderId: String?=null

        /**
         * 支付数量
         */
        val quantity: String? = null

        /**
         * 订单状态: 0-全部;10-待支付;15-待成团;20-待发货;30-待收货;40-已完成;50-完成;55-退款（售后）;56-退款完成;60-已取消
         */
        var status: String? = null

        /**
         * 店铺ID
         */
        val storeId: String? = null

        /**
         * 店铺LOGO
         */
        val storeLogo: String? = null

        /**
         * 店铺名称
         */
        val storeName: String? = null
    }
}
