/*
 * Base activity holding status-bar icon colour, permission requests, one loading dialog, and HTTP
 * calls tagged with itself. requestPermission stores its handler under a new request code, and
 * onRequestPermissionsResult removes it and answers. showLoadingDialog keeps at most one dialog in
 * loadingDialog, which closeLoadingDialog and onDestroy clear. Each HTTP call passes this activity
 * as its tag, so HttpManager.cancelHttpWithTag(this) can stop it.
 */
package com.base.library.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.base.library.config.StatusBarConfig
import com.base.library.dialog.LoadingDialog
import com.base.library.http.HttpManager
import com.base.library.permission.PermissionHandler
import com.google.gson.JsonObject

open class BaseUI : AppCompatActivity() {

    val statusBarConfig = StatusBarConfig(this)

    private var loadingDialog: LoadingDialog? = null

    /**
     * Handlers waiting for a permission answer, keyed by request code. An entry lives only until
     * its result arrives.
     */
    private val permissionHandlers = HashMap<Int, PermissionHandler>()

    fun setNightStatus() = statusBarConfig.setNightStatus()

    fun setDayStatus() = statusBarConfig.setDayStatus()

    fun openUI(cls: Class<*>) = startActivity(Intent(this, cls))

    /**
     * The plain dispatch, for screens that override dispatchTouchEvent.
     */
    fun getSkipDispatchTouchEvent(ev: MotionEvent) = super.dispatchTouchEvent(ev)

    /**
     * Calls [handler] at once when every permission is held, else after the user answers.
     */
    fun requestPermission(permissions: Array<String>, handler: PermissionHandler) {
        // When every permission is already held, or the array is empty, onGranted runs at once and
        // no code is taken.
        if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
            handler.onGranted()
            return
        }
        // One more than the largest pending code: pending {1, 3} gives 4, none pending gives 1.
        // Freed codes get reused.
        val requestCode = (permissionHandlers.keys.maxOrNull() ?: 0) + 1
        permissionHandlers[requestCode] = handler
        ActivityCompat.requestPermissions(this, permissions, requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Removing the handler answers it once. An unknown code returns without any call.
        val handler = permissionHandlers.remove(requestCode) ?: return
        // A permission with no matching grant result counts as denied, so an empty grantResults
        // denies them all.
        val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
        when {
            grantResults.isNotEmpty() && denied.isEmpty() -> handler.onGranted()
            // A refused permission with no rationale to show is treated as never-ask. onNeverAsk
            // gets the first chance, and if it returns false, onDenied runs instead.
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(this, it) } -> if (!handler.onNeverAsk()) handler.onDenied()
            else -> handler.onDenied()
        }
    }

    fun showLoadingDialog(cancelable: Boolean, cancelTouchOutSide: Boolean): LoadingDialog {
        // Closing first keeps one loading dialog on screen and referenced.
        closeLoadingDialog()
        val dialog = LoadingDialog(this)
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelTouchOutSide)
        dialog.show()
        loadingDialog = dialog
        return dialog
    }

    fun closeLoadingDialog() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * POSTs [param] as JSON to [url] (a GET when it is null); [callback] gets (success, body) on
     * the main thread.
     */
    fun jsonHttp(url: String, param: JsonObject?, callback: (Boolean, String) -> Unit) {
        // The callback is posted to the main thread.
        HttpManager.jsonRequest(this, url, param, true, callback)
    }

    /**
     * jsonHttp behind the loading dialog, which closes before [callback] runs; cancelling the
     * dialog cancels the call.
     */
    fun dialogJsonHttp(cancelable: Boolean, url: String, body: JsonObject?, callback: (Boolean, String) -> Unit, isCallbackInMainThread: Boolean = true) {
        val dialog = showLoadingDialog(cancelable, false)
        val call = HttpManager.jsonRequest(this, url, body, isCallbackInMainThread) { success, result ->
            dialog.dismiss()
            callback(success, result)
        }
        // Cancelling the dialog cancels the call. OkHttp then reports a failure, so callback still
        // runs, with success false.
        dialog.setOnCancelListener { call.cancel() }
    }

    override fun onDestroy() {
        // Closes the dialog before the activity's window goes away.
        closeLoadingDialog()
        super.onDestroy()
    }
}
