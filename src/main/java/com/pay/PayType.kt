/*
 * Marks which payment route a PayEvent result came from.
 */
package com.pay

enum class PayType {
    MallBalance,
    MallAliPay,
    MallWeChat
}
