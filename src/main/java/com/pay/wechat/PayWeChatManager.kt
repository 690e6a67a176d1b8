/*
 * Checks that WeChat is installed, registers the order's app id, then copies the server's order
 * fields into a PayReq and sends it. A missing app or a failed send is reported at once through
 * PayManager as a failed MallWeChat result.
 */
package com.pay.wechat

import android.app.Activity
import com.google.gson.annotations.SerializedName
import com.pay.PayManager
import com.pay.PayType
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Hands a prepaid order that the server made to WeChat.
 */
object PayWeChatManager {

    /**
     * The order as the server answers it.
     */
    class WxPayInfo {
        var appid: String? = null
        var partnerid: String? = null
        var prepayid: String? = null
        /**
         * The JSON key is package, a Java keyword, so the field takes another name.
         */
        @SerializedName("package")
        var packageValue: String? = null
        var noncestr: String? = null
        var timestamp: String? = null
        var sign: String? = null
    }

    fun pay(ui: Activity, info: WxPayInfo) {
        val api = WXAPIFactory.createWXAPI(ui, info.appid, true)
        if (!api.isWXAppInstalled) {
            PayManager.getInstance().payResult(PayType.MallWeChat, false, "未安装微信")
            return
        }
        api.registerApp(info.appid)
        val req = PayReq()
        req.appId = info.appid
        req.partnerId = info.partnerid
        req.prepayId = info.prepayid
        req.packageValue = info.packageValue
        req.nonceStr = info.noncestr
        req.timeStamp = info.timestamp
        req.sign = info.sign
        if (!api.sendReq(req)) {
            PayManager.getInstance().payResult(PayType.MallWeChat, false)
        }
    }
}
