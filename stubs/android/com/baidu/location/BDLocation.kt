// Stand-in for Baidu's location SDK (com.baidu.location.BDLocation): one fix with its address.
package com.baidu.location

class BDLocation(
    val latitude: Double,
    val longitude: Double,
    val province: String,
    val city: String,
    val district: String
)
