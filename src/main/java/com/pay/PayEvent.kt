package com.pay

/**
 * The outcome of a payment, posted on EventBus.
 * @param tagHashCode hashCode of the screen that started the payment
 */
class PayEvent(
    val type: PayType,
    val paymentId: String?,
    val tagHashCode: Int,
    val success: Boolean,
    val failureMsg: String? = null
)
