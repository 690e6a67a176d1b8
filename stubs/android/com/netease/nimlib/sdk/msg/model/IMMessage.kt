// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.model): a message, and a recent contact (the last
// message of a session as one account sees it).
package com.netease.nimlib.sdk.msg.model

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class IMMessage internal constructor(val sessionId: String, val sessionType: SessionTypeEnum, val msgType: MsgTypeEnum,
                                     val content: String?, val attachment: MsgAttachment?) {
    var fromAccount: String? = null
        internal set
    var time = 0L
        internal set
}

class RecentContact internal constructor(val contactId: String, val sessionType: SessionTypeEnum, val fromAccount: String,
                                         val msgType: MsgTypeEnum, val content: String?, val attachment: MsgAttachment?,
                                         val time: Long)
