package com.pay.alipay

import android.util.Base64
import java.net.URLEncoder
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random

/**
 * Builds and signs an Alipay app-pay order string on the device.
 */
object OrderInfoUtil2_0 {

    fun buildOrderParamMap(appId: String, rsa2: Boolean): Map<String, String> {
        val outTradeNo = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(Date()) + Random().nextInt(100000)
        val map = HashMap<String, String>()
        map["app_id"] = appId
        map["biz_content"] = "{\"product_code\":\"QUICK_MSECURITY_PAY\",\"out_trade_no\":\"$outTradeNo\"}"
        map["charset"] = "utf-8"
        map["method"] = "alipay.trade.app.pay"
        map["sign_type"] = if (rsa2) "RSA2" else "RSA"
        map["timestamp"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
        map["version"] = "1.0"
        return map
    }

    /**
     * @return the params sorted by key as key=URL-encoded value joined by &
     */
    fun buildOrderParam(map: Map<String, String>): String {
        return map.keys.sorted().joinToString("&") { "$it=${URLEncoder.encode(map[it], "UTF-8")}" }
    }

    /**
     * Signs the sorted, unencoded params with the PKCS#8 private key given in Base64:
     * SHA256withRSA for RSA2, SHA1withRSA for RSA.
     * @return "sign=" and the URL-encoded Base64 signature
     */
    fun getSign(map: Map<String, String>, rsaKey: String, rsa2: Boolean): String {
        val content = map.keys.sorted().joinToString("&") { "$it=${map[it]}" }
        val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)))
        val signature = Signature.getInstance(if (rsa2) "SHA256withRSA" else "SHA1withRSA")
        signature.initSign(key)
        signature.update(content.toByteArray(Charsets.UTF_8))
        val sign = Base64.encodeToString(signature.sign(), Base64.NO_WRAP)
        return "sign=${URLEncoder.encode(sign, "UTF-8")}"
    }
}
