package com.base.library.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.net.URLConnection

/**
 * Every call carries a tag (the screen that made it) so that cancelHttpWithTag can stop it. The
 * callback gets (success, body); on a failure the body is the exception's text, which getError
 * reads.
 */
object HttpManager {

    private val client = OkHttpClient()

    fun cancelHttpWithTag(tag: Any?) {
        val dispatcher = client.dispatcher()
        (dispatcher.queuedCalls() + dispatcher.runningCalls()).filter { it.request().tag() == tag }.forEach { it.cancel() }
    }

    /**
     * POSTs [body] as JSON, or GETs [url] when there is no body.
     */
    fun jsonRequest(tag: Any, url: String, body: JsonObject?, inMainThread: Boolean, callback: (Boolean, String) -> Unit): Call {
        val builder = Request.Builder().url(url).tag(tag)
        if (body != null) builder.post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), body.toString()))
        return enqueue(builder.build(), inMainThread, callback)
    }

    /**
     * Multipart POST of [params]: File values go as files, the others as text. A null [tag] tags
     * the call with [context].
     */
    fun httpDialogRequest(tag: Any?, context: Context, url: String, params: Map<String, Any>, callBack: HttpCallBack): Call {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (key, value) ->
            if (value is File) {
                val type = URLConnection.guessContentTypeFromName(value.name) ?: "application/octet-stream"
                body.addFormDataPart(key, value.name, RequestBody.create(MediaType.get(type), value))
            } else {
                body.addFormDataPart(key, value.toString())
            }
        }
        val request = Request.Builder().url(url).tag(tag ?: context).post(body.build()).build()
        return enqueue(request, true) { success, result -> callBack.result(success, result) }
    }

    private fun enqueue(request: Request, inMainThread: Boolean, callback: (Boolean, String) -> Unit): Call {
        val call = client.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(false, e.toString())

            override fun onResponse(call: Call, response: Response) {
                val text = try {
                    response.use { it.body()?.string() ?: "" }
                } catch (e: IOException) {
                    return deliver(false, e.toString())
                }
                deliver(response.isSuccessful, text)
            }

            private fun deliver(success: Boolean, result: String) {
                if (inMainThread) Handler(Looper.getMainLooper()).post { callback(success, result) } else callback(success, result)
            }
        })
        return call
    }
}
