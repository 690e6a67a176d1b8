/*
 * Collects extension helpers used across the app: log tags, dialing, error text and toasts, view
 * shadows and click throttling, input checks, WebView setup, comma-separated list conversion and
 * one-shot layout waits. Top-level twins marked with @JvmName give Java callers static-style entry
 * points that delegate to the extensions. The error helpers form a chain: showError turns a raw
 * failure string or a parsed bean into text through getError, then passes it to showToast, which
 * ignores null or empty text.
 */
package com.base.library

import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.StringRes

import com.base.library.bean.BaseBean
import com.base.library.config.OnMultiClickListener
import com.blankj.utilcode.util.ToastUtils

/**
 * 获取日志标签
 */
fun Any?.getLogTag() = if (this == null) "null" else this::class.java.simpleName

/**
 * 电话
 */
fun Context.callPhone(phone: String?) {
    // ACTION_DIAL opens the dialer with the number filled in but does not place the call. A null
    // phone yields "tel:null".
    startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:$phone") })
}

/**
 * 获取错误提示
 */
fun Context?.getError(result: String?, bean: BaseBean?, def: String? = "服务器正忙，请稍后再试"): String? = when {
    bean != null -> bean.getMessage()
    result == null -> def ?: "服务器正忙，请稍后再试"
    result.contains("java.net.UnknownHostException") -> "请检查网络是否连接"
    result.contains("java.net.SocketTimeoutException") -> "请求连接超时"
    result.contains("java.net.SocketException: Socket closed") || result.contains("java.io.IOException: Canceled") -> "请求取消"
    def != null -> def
    else -> "服务器正忙，请稍后再试"
}

fun getError(context: Context?, result: String, bean: BaseBean?) = context.getError(result, bean)

/**
 * toast
 */
fun Context?.showToast(text: CharSequence?) {
    if (this != null && text != null && text.isNotEmpty()) {
        ToastUtils.showShort(text)
    }
}

@JvmName("showToastTo")
fun showToast(context: Context?, text: CharSequence?) = context.showToast(text)

fun Context?.showToast(strId: Int) {
    if (this == null) return
    ToastUtils.showShort(strId)
}

@JvmName("showToastTo")
fun showToast(context: Context?, @StringRes strId: Int) = context.showToast(strId)

fun Context?.showError(result: String, bean: BaseBean?, def: String? = null) {
    if (this == null) return
    val error = getError(result, bean, def)
    showToast(error)
}

fun showError(context: Context?, result: String, bean: BaseBean?) = context.showError(result, bean)

/**
 * 设置阴影
 */
fun View.setShadow(alpha: Int? = null, offsetX: Int = 0, offsetY: Int = 0) {
    // Below Lollipop the call has no effect. Outline alpha is a 0..1 float, so alpha 128 becomes
    // about 0.502. The rect runs from the offsets to width and height, so offsetX 4 on a 100-wide
    // view spans 4 to 100. The size is read each time the outline is requested.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                //矩形四边位置
                outline.setRect(offsetX, offsetY, width, height)
                if (alpha != null) outline.alpha = alpha * 1.0f / 255
            }
        }
    }
}

/**
 * 设置防重复点击的点击监听
 */
fun View.setMultipleClick(click: (View) -> Unit) {
    setOnClickListener(OnMultiClickListener(click))
}

/**
 * 获取设备id
 */
fun Context.getDeviceId(): String? {
    val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    return tm.deviceId
}

/**
 * 手机号码
 */
fun CharSequence?.isMobile() = this != null && "^(1[3-9])\\d{9}$".toPattern().matcher(this).matches()

@JvmName("isMobileOf")
fun isMobile(text: CharSequence?) = text.isMobile()

/**
 * 身份证
 */
fun CharSequence?.isIdCard() = this != null && "^\\d{15}\$|^\\d{17}[0-9Xx]\$".toPattern().matcher(this).matches()

/**
 * url
 */
fun CharSequence.isUrl() = "(https?|http)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]".toPattern().matcher(trim()).matches()

/**
 * 设置webview
 */
fun WebView.initDefaultSetting(client: WebViewClient = WebViewClient()) {
    settings.apply {
        allowFileAccess = true//设置允许访问文件数据

        setAppCacheEnabled(true)//设置是否开启缓存
        domStorageEnabled = true

        setSupportMultipleWindows(true)//支持多窗口

        displayZoomControls = false//设置是否显示缩放控件
        setSupportZoom(false)//设置出现缩放工具 是否可缩放
        builtInZoomControls = true
        useWideViewPort = false//设置是否开启广泛视野

        layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//设置布局方式，一列显示

        setLoadWithOverviewMode(true)//设置是否适应屏幕的宽度

        javaScriptEnabled = true       //支持js

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    webViewClient = client
}

/**
 * 转list
 */
fun String?.toList(): ArrayList<String>? {
    // Splits on every comma and keeps empty pieces, so "a,,b" gives [a, "", b] and "a," gives [a,
    // ""]. Null or empty input returns null, not an empty list.
    return if (this == null || isEmpty()) null else {
        val list = ArrayList<String>()
        var value: String = this
        var index = value.indexOf(',')
        while (index != -1) {
            list.add(value.substring(0, index))
            value = value.substring(index + 1)
            index = value.indexOf(',')
        }
        list.add(value)
        list
    }
}

/**
 * 转字符串
 */
fun List<String>?.toStr(): String {
    // Builds ",a,b" and then drops the leading comma to give "a,b". A null or empty list gives "",
    // which toList turns back into null.
    var string = ""
    this?.forEach { string += ",$it" }
    if (string.isNotEmpty()) {
        string = string.substring(1)
    }
    return string
}

@JvmName("toStrOf")
fun toStr(list: List<String>?) = list.toStr()

/**
 * 等待布局完成
 */
fun View.waitForLayout(finish: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            finish()
            // Unregistering right after finish makes this one-shot: finish runs only on the first
            // global layout after registration.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    })
}
