/*
 * Wraps a Baidu LocationClient that reports fixes repeatedly at the given interval once
 * fine-location permission is granted. The init block builds the client, registers a listener and
 * applies the options. Each non-null fix is stored in FluentAnswerApplication.latLng before the
 * callback runs. start asks for permission and starts the client, and stop halts it. start does
 * nothing while the client is already running.
 */
package com.baidu

import android.Manifest

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.FluentAnswerApplication
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI

/**
 * 百度定位
 */
class LocationManager(val ui: BaseUI, callback: (BDLocation) -> Unit, val interval: Int = 3000) {

    val client: LocationClient//定位服务的客户端

    /**
     * 权限监听
     * @param noPermission 没有权限
     */
    fun start(noPermission: () -> Unit = {}) {
        // Returning early stops a second start call from asking for permission again while updates
        // are already flowing.
        if (client.isStarted) {
            return
        }
        ui.requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionHandler() {
            override fun onGranted() {
                client.start()
            }

            override fun onDenied() {
                noPermission()
            }

            override fun onNeverAsk(): Boolean {
                noPermission()
                return true
            }
        })
    }

    fun stop() {
        client.stop()
    }

    /**
     * 设置定位参数，包括定位模式、是否打开GPS、返回坐标类型、扫描时间间隔(ms)、是否需要地址
     */
    init {
        client = LocationClient(ui)
        val option = LocationClientOption()

        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备

        option.isOpenGps = true//可选，默认false,设置是否使用gps

        option.setCoorType("bd09ll")//可选，默认gcj02，设置返回的定位结果坐标系

        // interval is in milliseconds; the default 3000 asks for a fix every 3 seconds.
        option.setScanSpan(interval)//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的

        option.isNeedAddress = true//可选，默认false，设置是否需要地址信息，默认不需要

        client.registerLocationListener(object : BDAbstractLocationListener() {

            override fun onReceiveLocation(bdLocation: BDLocation?) = when {
                // Null fixes are dropped, so neither latLng nor the callback ever sees them.
                bdLocation == null -> Unit
                else -> {
                    FluentAnswerApplication.latLng = LatLng(bdLocation.latitude, bdLocation.longitude)
                    callback(bdLocation) // 回调函数
                }
            }
        })
        client.locOption = option
    }
}
