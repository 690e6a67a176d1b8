/*
 * Fallback for unknown custom types: it keeps the data object as raw JSON text and parses it back
 * when packed, so the payload passes through untouched.
 */
package com.netease.im.parser.attachment

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * 未知消息类型解析默认消息
 *
 */
class DefaultCustomAttachment : CustomAttachment(0) {
    var content: String? = null
        private set
    override fun parseData(data: JsonObject?) {
        content = data.toString()
    }
    override fun packData(): JsonObject? {
        return try {
            JsonParser().parse(content).asJsonObject
        } catch (e: Exception) {
            null
        }
    }
}
