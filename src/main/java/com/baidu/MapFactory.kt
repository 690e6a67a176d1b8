/*
 * Launches driving navigation in an installed map app. Callers take the titles from getMapApks,
 * then call the matching start method. That method parses "lon,lat", builds the app's URI and
 * passes it to start, which sends an ACTION_VIEW intent limited to that app's package. BaiDu gets
 * the bd09ll point as it is, while GaoDe and Tencent get it converted by bd09ToGcj02. If the text
 * does not parse, the URI carries only the address name.
 */
package com.baidu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Hands a place to an installed map app for navigation, by each app's URI scheme.
 * The places are "lon,lat" in bd09ll, the coordinates the Baidu location client gives.
 */
object MapFactory {

    enum class MapApk(val title: String, val packageName: String) {
        BaiDu("百度地图", "com.baidu.BaiduMap"),
        GaoDe("高德地图", "com.autonavi.minimap"),
        Tencent("腾讯地图", "com.tencent.map")
    }

    /**
     * @return the titles of the installed map apps
     */
    fun getMapApks(context: Context): MutableList<String> {
        // An app counts as installed when getPackageInfo finds its package instead of throwing
        // NameNotFoundException. Titles come back in enum order, so callers match on title, not on
        // MapApk.
        return MapApk.values().filter {
            try {
                context.packageManager.getPackageInfo(it.packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }.map { it.title }.toMutableList()
    }

    fun startBaiDuGps(activity: Activity, addr: String?, lonLat: String) {
        val name = Uri.encode(addr ?: "")
        val point = parse(lonLat)
        // latlng wants latitude first, so "116.40,39.91" becomes latlng:39.91,116.40. The name
        // part is always sent, empty when addr is null.
        val destination = if (point == null) "name:$name" else "latlng:${point[1]},${point[0]}|name:$name"
        start(activity, MapApk.BaiDu, "baidumap://map/direction?destination=$destination&coord_type=bd09ll&mode=driving&src=${activity.packageName}")
    }

    fun startGaoDeGps(activity: Activity, addr: String?, lonLat: String) {
        val point = parse(lonLat)?.let { bd09ToGcj02(it) }
        // With no point, dlat and dlon are left out entirely and only dname is sent.
        val destination = if (point == null) "" else "&dlat=${point[1]}&dlon=${point[0]}"
        start(activity, MapApk.GaoDe, "amapuri://route/plan/?sourceApplication=${activity.packageName}$destination&dname=${Uri.encode(addr ?: "")}&dev=0&t=0")
    }

    fun startTencentGps(activity: Activity, addr: String?, lonLat: String) {
        val point = parse(lonLat)?.let { bd09ToGcj02(it) }
        // tocoord is also "lat,lon", taken from the converted point.
        val destination = if (point == null) "" else "&tocoord=${point[1]},${point[0]}"
        start(activity, MapApk.Tencent, "qqmap://map/routeplan?type=drive&to=${Uri.encode(addr ?: "")}$destination&referer=${activity.packageName}")
    }

    /**
     * The package is set on the intent, so only an app returned by getMapApks should be started
     * this way. Otherwise startActivity throws ActivityNotFoundException.
     */
    private fun start(activity: Activity, apk: MapApk, uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setPackage(apk.packageName)
        activity.startActivity(intent)
    }

    /**
     * A goods released without a location has no coordinates; the app then gets the address alone.
     */
    private fun parse(lonLat: String): DoubleArray? {
        // "116.4, 39.9" trims to [116.4, 39.9]. "" or "abc,39.9" gives null. Parts after the
        // second are ignored.
        val parts = lonLat.split(",").map { it.trim().toDoubleOrNull() }
        val lon = parts.getOrNull(0) ?: return null
        val lat = parts.getOrNull(1) ?: return null
        return doubleArrayOf(lon, lat)
    }

    // Gaode and Tencent take gcj02 coordinates.
    private fun bd09ToGcj02(point: DoubleArray): DoubleArray {
        // Removes a fixed offset from lon and lat, turns the result into a radius and angle,
        // adjusts both, and converts back. Input and output are both [lon, lat].
        val xPi = Math.PI * 3000.0 / 180.0
        val x = point[0] - 0.0065
        val y = point[1] - 0.006
        val z = sqrt(x * x + y * y) - 0.00002 * sin(y * xPi)
        val theta = atan2(y, x) - 0.000003 * cos(x * xPi)
        return doubleArrayOf(z * cos(theta), z * sin(theta))
    }
}
