package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class MsgBean : BaseBean() {

    var result: Page<Msg>? = null

    class Msg {
        var id: String? = null
        var titile: String? = null
        var msgContent: String? = null
        var createTime: String? = null
        var readFlag: String? = null // "0" 未读
        var msgCategory: String? = null // which screen the notice opens
        var sender: String? = null // id of the item the notice is about
    }
}
