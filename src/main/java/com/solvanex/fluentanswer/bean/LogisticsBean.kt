/*
 * Receives tracking data as a raw JSON string in result, and parse turns it into a Logistics
 * object with timestamped entries.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import com.base.library.utils.JsonUtil
import com.google.gson.reflect.TypeToken

class LogisticsBean : BaseBean() {

    var result: String? = null
    var resultdata: Logistics? = null
    var Logistdata: List<LogisticsItem>? = null

    /**
     * Must run after result is set, because resultdata stays null until this is called.
     */
    fun parse() {
        resultdata = JsonUtil.getTypeBean<Logistics>(result
                ?: "[]", object : TypeToken<Logistics>() {
        })
    }

    class Logistics {
        var message: String? = null
        var nu: String? = null
        var ischeck: String? = null
        var com: String? = null
            /**
             * Private setters mean only this class or reflection-based parsing can assign these
             * fields.
             */
            private set
        var status: String? = null
            private set
        var state: String? = null
            private set
        var data: List<LogisticsItem>? = null
            private set

    }

    class LogisticsItem {
        var time: String?= null
        var ftime: String? =null
        var context: String? = null
    }
}
