/*
 * Keeps process-wide state: onCreate publishes the running Application as instance, and latLng
 * holds the last fix written by LocationManager's listener.
 */
package com

import android.app.Application

import com.baidu.mapapi.model.LatLng

open class FluentAnswerApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        const val HotLinePhone = "000-00000000" //客服电话

        lateinit var instance: FluentAnswerApplication
            private set

        var latLng: LatLng? = null //经纬度
    }

}
