/*
 * Uploads a list of images strictly one at a time, starting the next request only from the
 * previous one's success callback, and writes each server answer into that image's remotePath.
 * upLoadList copies the list and resets the cancel flag, then upLoad recurses by index until it
 * reaches the end or a failure. cancel sets a flag that makes any late callback do nothing, and it
 * also cancels the request in flight.
 */
package com.solvanex.fluentanswer.app.oss

import android.content.Context
import com.base.library.bean.BaseBean
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.config.HttpConfig
import okhttp3.Call
import java.io.File

/**
 * Uploads the images one after another through the server's common/upload (multipart "file"), as
 * PersonalUi and AuthUi4 do, and sets each one's remotePath to the address the server answers.
 */
class OSSHelper(private val context: Context) {
    /**
     * Only the latest request, the one cancel can stop.
     */
    private var call: Call? = null
    private var canceled = false

    fun upLoadList(images: List<OssImage>?, listener: UpLoadListener) {
        canceled = false
        upLoad(images?.toMutableList() ?: mutableListOf(), 0, listener)
    }

    private fun upLoad(images: MutableList<OssImage>, index: Int, listener: UpLoadListener) {
        // Also the empty case: a null or empty list reports success at once with no request.
        if (index == images.size) {
            listener.callback(true, images, "")
            return
        }
        val image = images[index]
        val map = HashMap<String, Any>()
        map["file"] = File(image.getUpLoadPath(context))
        val url = HttpConfig.createUrl("http://api.app.example:8090/wenda/api/common/upload", mapOf("token" to MyApplication.loginData?.token))
        call = HttpManager.httpDialogRequest(this, context, url, map, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                if (canceled) return
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    image.remotePath = bean.getMessage()
                    image.deleteThumb()
                    // With three images, the first success reports 1 of 3.
                    listener.progress(index + 1, images.size)
                    upLoad(images, index + 1, listener)
                } else {
                    listener.callback(false, images, bean?.getMessage() ?: result)
                }
            }
        })
    }

    fun cancel() {
        canceled = true
        call?.cancel()
    }
}
