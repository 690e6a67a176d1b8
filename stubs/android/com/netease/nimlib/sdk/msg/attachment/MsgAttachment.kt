// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.attachment): a custom message's attachment, its text
// form, and the parser the app registers to read that text back.
package com.netease.nimlib.sdk.msg.attachment

interface MsgAttachment {
    fun toJson(send: Boolean): String
}

interface MsgAttachmentParser {
    fun parse(json: String): MsgAttachment?
}
