// Stand-in for Baidu's location SDK (com.baidu.location.LocationClientOption): the request settings.
package com.baidu.location

class LocationClientOption {
    /**
     * Baidu's enum also has Battery_Saving and Device_Sensors; only this mode exists here.
     */
    enum class LocationMode { Hight_Accuracy }

    var locationMode = LocationMode.Hight_Accuracy
    var isOpenGps = false
    var isNeedAddress = false
    private var coorType = "gcj02"
    private var scanSpan = 0

    fun setCoorType(type: String) {
        coorType = type
    }

    fun setScanSpan(span: Int) {
        scanSpan = span
    }
}
