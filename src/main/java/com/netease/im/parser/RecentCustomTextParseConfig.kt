package com.netease.im.parser

import com.netease.im.parser.attachment.CustomAttachment
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

class RecentCustomTextParseConfig:DefaultRecentCustomization() {
    /**
     * Custom messages use the type's digest, e.g. "[商品]" for COMMODITY. An unknown custom type
     * gives an empty digest, as does one whose payload could not be read. Every other message type
     * uses the UIKit default.
     */
    override fun getDefaultDigest(recent: RecentContact) :String{
        var msg = ""
        if (recent.msgType == MsgTypeEnum.custom) {
            val attachment = recent.attachment as? CustomAttachment
            msg = if (attachment == null) "" else CustomAttachmentType.getParseText(attachment.type)
        } else {
            msg = super.getDefaultDigest(recent)
        }
        return msg
    }
}
