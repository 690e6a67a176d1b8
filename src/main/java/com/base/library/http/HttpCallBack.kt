/*
 * Called, on the main thread by httpDialogRequest, with success and the body or error text.
 */
package com.base.library.http

interface HttpCallBack {
    fun result(success: Boolean, result: String)
}
