// Stand-in for Umeng's share SDK (com.umeng.socialize.PlatformConfig): records the platform keys.
package com.umeng.socialize

object PlatformConfig {
    private val keys = HashMap<String, Pair<String, String>>()

    fun setWeixin(appId: String, appSecret: String) {
        keys["WEIXIN"] = appId to appSecret
    }

    fun setQQZone(appId: String, appKey: String) {
        keys["QQ"] = appId to appKey
    }
}
