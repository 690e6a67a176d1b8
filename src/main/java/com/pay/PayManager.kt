package com.pay

import android.app.Activity
import com.pay.alipay.PayAliManage
import com.pay.wechat.PayWeChatManager
import org.greenrobot.eventbus.EventBus

/**
 * Starts Alipay and WeChat payments and posts each one's outcome as a PayEvent.
 * paymentId and tagHashCode are set before a payment starts and go with its event.
 */
class PayManager private constructor() {

    companion object {
        private val instance = PayManager()

        fun getInstance(): PayManager {
            return instance
        }
    }

    var paymentId: String? = null
    var tagHashCode = 0

    fun aliPay(ui: Activity, orderInfo: String) {
        PayAliManage.pay(ui, orderInfo)
    }

    fun weChatPay(ui: Activity, info: PayWeChatManager.WxPayInfo) {
        PayWeChatManager.pay(ui, info)
    }

    fun payResult(type: PayType, success: Boolean, failureMsg: String = "支付失败") {
        EventBus.getDefault().post(PayEvent(type, paymentId, tagHashCode, success, if (success) null else failureMsg))
    }
}
