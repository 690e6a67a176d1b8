/*
 * Base for custom message attachments. toJson packs the subclass's data object under its type
 * through CustomAttachParser. fromJson hands a received data object to the subclass's parseData.
 */
package com.netease.im.parser.attachment

import com.google.gson.JsonObject
import com.netease.im.parser.CustomAttachParser
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment

/**
 * 自定义消息附件的基类: 类型加 data 对象, 以 CustomAttachParser 读取的格式收发
 */
abstract class CustomAttachment(val type: Int) : MsgAttachment {

    fun fromJson(data: JsonObject?) {
        parseData(data)
    }

    override fun toJson(send: Boolean): String {
        return CustomAttachParser.packData(type, packData())
    }

    protected abstract fun parseData(data: JsonObject?)

    protected abstract fun packData(): JsonObject?
}
