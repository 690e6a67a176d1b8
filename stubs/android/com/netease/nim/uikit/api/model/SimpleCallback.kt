// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model): a result callback.
package com.netease.nim.uikit.api.model

interface SimpleCallback<T> {
    fun onResult(success: Boolean, result: T?, code: Int)
}
