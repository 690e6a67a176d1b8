// Stand-in for Baidu's location SDK (com.baidu.location.BDAbstractLocationListener).
package com.baidu.location

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(bdLocation: BDLocation?)
}
