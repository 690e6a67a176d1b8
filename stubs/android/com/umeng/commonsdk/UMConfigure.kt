// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure). Nothing leaves the machine: init
// records its key and hands the application context to DeviceConfig.
package com.umeng.commonsdk

import android.content.Context
import com.umeng.socialize.utils.DeviceConfig

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1
    private var appKey: String? = null

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        this.appKey = appKey
        DeviceConfig.context = context.applicationContext
    }
}
