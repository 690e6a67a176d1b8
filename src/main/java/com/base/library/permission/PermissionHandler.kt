package com.base.library.permission

/**
 * Answer of BaseUI.requestPermission. onNeverAsk returns whether it handled the refusal; when it
 * does not, onDenied is called instead.
 */
abstract class PermissionHandler {

    abstract fun onGranted()

    open fun onDenied() {}

    open fun onNeverAsk(): Boolean = false
}
