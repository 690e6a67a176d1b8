/*
 * Response model for payment order data. result carries either a structured AliPay order or a
 * ready-made string in orderInfoAli. AliPay.to() joins the fields into one key=value string
 * separated by &. Only biz_content is URL-encoded, using the declared charset.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class AliPayInfoBean: BaseBean() {
    val result: AliPayInfo? = null


    class AliPayInfo {
        val orderInfo : AliPay? = null
        val orderInfoAli :String? = null
    }
    class AliPay{
        val app_id:String? = null
        val sign:String? = null
        val format:String? = null
        val charset:String? = null
        val timestamp:String? = null
        val return_url:String? = null
        val notify_url:String? = null
        val method:String? = null
        val sign_type:String? = null
        val version:String? = null
        val biz_content:String? = null


        /**
         * Throws if charset names an encoding the runtime does not support. Fields go out in a
         * fixed order with no trailing &, e.g.
         * app_id=A&biz_content=x%3D1&charset=utf-8&...&version=1.0. return_url and notify_url are
         * not included.
         */
        @Throws(UnsupportedEncodingException::class)
        fun to():String{
            val sb = StringBuilder()
            sb.append("app_id=").append(app_id).append("&")
                .append("biz_content=").append(URLEncoder.encode(biz_content, charset)).append("&")
                .append("charset=").append(charset).append("&")
                .append("format=").append(format).append("&")
                .append("method=").append(method).append("&")
                .append("sign=").append(sign).append("&")
                .append("timestamp=").append(timestamp).append("&")
                .append("sign_type=").append(sign_type).append("&")
                .append("version=").append(version).append("")
            return sb.toString()
        }
    }

}
