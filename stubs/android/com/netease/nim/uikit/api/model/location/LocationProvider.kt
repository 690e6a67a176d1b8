// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.location): where the chat's location action
// gets the place it sends.
package com.netease.nim.uikit.api.model.location

import android.content.Context

interface LocationProvider {
    fun requestLocation(context: Context, callback: Callback)

    interface Callback {
        fun onSuccess(longitude: Double, latitude: Double, address: String?)
    }
}
