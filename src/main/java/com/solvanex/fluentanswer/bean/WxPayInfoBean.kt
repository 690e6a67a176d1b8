/*
 * Wraps a WeChat pay order payload in BaseBean. Outside code can only read both properties.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import com.pay.wechat.PayWeChatManager

class WxPayInfoBean : BaseBean() {

    var result: WxPayInfo? = null
        private set

    class WxPayInfo {
        var orderInfo: PayWeChatManager.WxPayInfo? = null
            private set
    }
}
