// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.impl.customization): the one-line digest of a message.
package com.netease.nim.uikit.impl.customization

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact

open class DefaultRecentCustomization {
    open fun getDefaultDigest(recent: RecentContact): String = digest(recent.msgType, recent.content)
}

internal fun digest(type: MsgTypeEnum, content: String?): String = when (type) {
    MsgTypeEnum.text -> content ?: ""
    MsgTypeEnum.image -> "[图片]"
    MsgTypeEnum.video -> "[视频]"
    MsgTypeEnum.audio -> "[语音]"
    MsgTypeEnum.location -> "[位置] " + content
    MsgTypeEnum.custom -> "[自定义消息]"
}
