// Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask), a billing service: there is no cashier here,
// so every payment ends unpaid with the "cancelled" result.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(val activity: Activity) {

    fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to "6001", "memo" to "用户取消", "result" to "")
}
