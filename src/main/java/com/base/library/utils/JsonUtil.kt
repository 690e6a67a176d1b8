package com.base.library.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/**
 * Gson parsing; null when the text is null or not JSON of the asked shape.
 */
object JsonUtil {
    private val gson = Gson()

    fun <T> getBean(json: String?, cls: Class<T>): T? = parse { gson.fromJson(json, cls) }

    fun <T> getList(json: String?, type: TypeToken<List<T>>): List<T>? = parse { gson.fromJson(json, type.type) }

    fun <T> getTypeBean(json: String?, type: TypeToken<T>): T? = parse { gson.fromJson(json, type.type) }

    private fun <T> parse(block: () -> T?): T? = try {
        block()
    } catch (e: JsonParseException) {
        null
    }
}
