package com.solvanex.fluentanswer.config

import java.net.URLEncoder

object HttpConfig {

    /**
     * Puts [map] into the query of [url] and sends the call's own "/api/<path>" to the server root
     * that BaseHttpConfig gives.
     */
    fun createUrl(url: String, map: Map<*, *>?): String {
        val api = url.indexOf("/api/")
        val builder = StringBuilder(if (api < 0) url else BaseHttpConfig().url + url.substring(api))
        map?.forEach { (key, value) ->
            builder.append(if (builder.contains('?')) '&' else '?')
            builder.append(URLEncoder.encode(key.toString(), "UTF-8")).append('=')
                .append(URLEncoder.encode(value?.toString() ?: "", "UTF-8"))
        }
        return builder.toString()
    }
}
