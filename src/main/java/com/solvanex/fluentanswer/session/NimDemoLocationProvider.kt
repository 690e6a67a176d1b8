/*
 * Answers the chat's location request with LocationManager's first fix, joining province, city and
 * district into the address.
 */
package com.solvanex.fluentanswer.session

import android.content.Context
import com.baidu.LocationManager
import com.base.library.ui.BaseUI
import com.netease.nim.uikit.api.model.location.LocationProvider

/**
 * Gives the chat's location action the place that LocationManager (Baidu location) finds first.
 */
class NimDemoLocationProvider : LocationProvider {
    override fun requestLocation(context: Context, callback: LocationProvider.Callback) {
        // A context that is not a BaseUI returns without calling the callback.
        val ui = context as? BaseUI ?: return
        // Declared first so that the lambda can stop this same manager.
        var manager: LocationManager? = null
        manager = LocationManager(ui, { location ->
            manager?.stop()
            callback.onSuccess(location.longitude, location.latitude, "${location.province}${location.city}${location.district}")
        })
        manager.start()
    }
}
