// Stand-in for Baidu's location SDK (com.baidu.location.LocationClient). The device is not here: start()
// delivers one fix, on the main thread, read from the system property "fluentanswer.location"
// ("lat,lon,province,city,district"; default below).
package com.baidu.location

import android.content.Context
import android.os.Handler
import android.os.Looper

class LocationClient(val context: Context) {
    var locOption = LocationClientOption()
    var isStarted = false
        private set
    private val listeners = ArrayList<BDAbstractLocationListener>()
    private val handler = Handler(Looper.getMainLooper())

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        if (isStarted) return
        isStarted = true
        handler.post {
            if (isStarted) {
                val location = read()
                listeners.toList().forEach { it.onReceiveLocation(location) }
            }
        }
    }

    fun stop() {
        isStarted = false
    }

    private fun read(): BDLocation {
        val p = System.getProperty("fluentanswer.location", DEFAULT)!!.split(",").map { it.trim() }
        return BDLocation(p[0].toDouble(), p[1].toDouble(), p[2], p[3], p[4])
    }

    companion object {
        const val DEFAULT = "31.2304,121.4737,上海市,上海市,黄浦区"
    }
}
