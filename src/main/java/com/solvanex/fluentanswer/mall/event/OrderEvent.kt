/*
 * Pairs an optional OrderMenu action with the optional order id it targets.
 */
package com.solvanex.fluentanswer.mall.event

import com.solvanex.fluentanswer.mall.enum_.OrderMenu

class OrderEvent (
    val type: OrderMenu? = null,
    val orderId: String? = null
)
