// Stand-in for Baidu's map SDK (com.baidu.mapapi.SDKInitializer): keeps the application context.
package com.baidu.mapapi

import android.content.Context

object SDKInitializer {
    private var context: Context? = null

    fun initialize(context: Context) {
        this.context = context.applicationContext
    }
}
