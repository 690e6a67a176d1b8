/*
 * Builds a signed Alipay order string from the stored app ID and private key, then runs Alipay's
 * `PayTask` on a background `AsyncTask` and reports the outcome to `PayManager`. Control flows
 * from `singOrder` to `pay` to `ToPayTask`; `payV2` blocks on the worker thread and
 * `onPostExecute` delivers the result on the main thread. The credentials start empty and can only
 * be set inside this object.
 */
package com.pay.alipay

import android.app.Activity
import android.os.AsyncTask
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.base.library.utils.LogUtil
import com.pay.PayManager
import com.pay.PayType

object PayAliManage {

    var APPID = ""
        private set
    var PID = ""
        private set
    var TARGET_ID = ""
        private set

    var RSA2_PRIVATE = ""
        private set
    var RSA_PRIVATE = ""
        private set

    fun singOrder(ui: Activity) {

        //存在RSA2私钥时使用RSA2签名，否则使用RSA签名
        val ifRsa2 = RSA2_PRIVATE.isNotEmpty()

        // The same `ifRsa2` flag is passed both here and to `getSign`, so the order parameters and
        // the signature agree on the signing scheme.
        val params = OrderInfoUtil2_0.buildOrderParamMap(APPID, ifRsa2)
        val orderParam = OrderInfoUtil2_0.buildOrderParam(params)

        //这里使用你的私钥对数据进行签名
        val privateKey = if (ifRsa2) RSA2_PRIVATE else RSA_PRIVATE
        // The signature is computed from the parameter map, not from the already-built
        // `orderParam` string.
        val sign = OrderInfoUtil2_0.getSign(params, privateKey, ifRsa2)
        val orderInfo = "$orderParam&$sign"

        pay(ui, orderInfo)
    }

    fun pay(ui: Activity, orderInfo: String) {

        LogUtil.e("支付结果", "发起支付信息：$orderInfo")

        // `PayTask` is created on the calling thread and handed to the task as vararg element 0.
        val aliPayTask = PayTask(ui)

        ToPayTask(orderInfo).execute(aliPayTask)
    }

    class ToPayTask(private val orderInfo: String) : AsyncTask<PayTask, Void?, PayResult>() {

        override fun doInBackground(vararg aliPayTask: PayTask): PayResult {
            // `payV2` blocks until the payment flow ends, which is why it runs in `doInBackground`
            // rather than on the main thread.
            val map = aliPayTask[0].payV2(orderInfo, true)
            return PayResult(map)
        }

        override fun onPostExecute(payResult: PayResult) {
            super.onPostExecute(payResult)
            val resultInfo = payResult.result
            val resultStatus = payResult.resultStatus

            // Only the exact status "9000" counts as success; any other status, including null, is
            // reported as a failure.
            if (TextUtils.equals(resultStatus, "9000")) {
                PayManager.getInstance().payResult(PayType.MallAliPay, true)
            } else {
                PayManager.getInstance().payResult(PayType.MallAliPay, false)
            }
        }
    }

}
