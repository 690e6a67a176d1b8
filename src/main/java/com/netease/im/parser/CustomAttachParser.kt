/*
 * Turns custom message JSON of the form {"type": int, "data": object} into attachment objects, and
 * packData builds the same envelope. parse picks the attachment class by type and hands it the
 * data object.
 */
package com.netease.im.parser

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.netease.im.parser.attachment.CommodityAttachment
import com.netease.im.parser.attachment.CustomAttachment
import com.netease.im.parser.attachment.DefaultCustomAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * 自定义消息的接收解析器
 *
 */
class CustomAttachParser : MsgAttachmentParser {
    companion object {
        private const val KEY_TYPE = "type"
        private const val KEY_DATA = "data"
        fun packData(type: Int, data: JsonObject?): String {
            val obj = JsonObject()
            obj.addProperty(KEY_TYPE, type)
            obj.add(KEY_DATA, data)
            return obj.toString()
        }
    }

    override fun parse(json: String): MsgAttachment? {
        var attachment: CustomAttachment? = null
        try {
            val obj = JsonParser().parse(json).asJsonObject
            val type = obj[KEY_TYPE].asInt
            var data: JsonObject? = null
            val dataElement = obj[KEY_DATA]
            // A missing or non-object data field leaves data null. For example,
            // {"type":1,"data":"x"} gives a CommodityAttachment fed null.
            if (dataElement != null && dataElement.isJsonObject) {
                data = dataElement.asJsonObject
            }
            attachment = when (type) {
                CustomAttachmentType.COMMODITY -> CommodityAttachment()
                else -> DefaultCustomAttachment()
            }
            attachment.fromJson(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return attachment
    }
}
