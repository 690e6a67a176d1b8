package com.solvanex.fluentanswer.mall.enum_

/**
 * Actions a user can take on an order; used as the type carried by OrderEvent.
 */
enum class OrderMenu {
    toPay,                   //去付款
    Cancel,                  //取消订单
    Delete,                  //删除订单
    Received,                //确认收货
    Refund,                  //退款
    UnEvaluate,              //去评价
}
