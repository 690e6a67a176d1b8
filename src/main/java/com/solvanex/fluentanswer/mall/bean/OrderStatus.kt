/*
 * Pairs each order status code string with three display strings: a short name, a page title and a
 * longer description line.
 */
package com.solvanex.fluentanswer.mall.bean

import java.io.Serializable

/**
 * Declaration order does not follow the codes: UnShare ("15") comes after Paid ("20"), and Finish
 * ("50") after Cancel ("60"). So ordinal or values() order cannot stand in for the codes, and
 * lookups must compare status strings.
 */
enum class OrderStatus (val status: String,val statusName: String,val title: String,val text: String): Serializable {
    /**
     * 全部
     */
    ALL("0","全部","我的订单","我的订单"),
    /**
     * 待支付
     */
    UnPay("10","待支付","我的订单","等待买家付款"),
    /**
     * 待发货
     */
    Paid("20","待发货","我的订单","等待卖家发货"),
    /**
     * 拼单中
     */
    UnShare("15","拼单中","我的拼单","等待拼单"),
    /**
     * 待收货
     */
    UnReceive("30","待收货","我的订单","商品已发货"),
    /**
     * 已完成(待评价)
     */
    UnEvaluate("40","已完成","我的订单","订单已签收"),
    /**
     * 售后退款
     */
    AfterSale("55","退款/售后","退货/退款","退款中"),
    /**
     * 已取消
     */
    Cancel("60","已取消","我的订单","交易关闭"),
    /**
     * 完成
     */
    Finish("50","成功","我的订单","交易成功"),
    /**
     * 退款成功
     */
    RefundSuccess("56","退款成功","我的订单","退款成功")
}
