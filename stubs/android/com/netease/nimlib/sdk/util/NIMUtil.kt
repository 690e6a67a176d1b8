// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.util): tells the app's main process from others.
package com.netease.nimlib.sdk.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object NIMUtil {
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        return name == null || name == context.packageName
    }
}
