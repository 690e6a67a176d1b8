// Stand-in for Umeng's share SDK (com.umeng.socialize.utils.DeviceConfig): the context given to UMConfigure.init.
package com.umeng.socialize.utils

import android.content.Context

object DeviceConfig {
    var context: Context? = null
}
