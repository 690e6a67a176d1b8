// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg.constant): session and message types.
package com.netease.nimlib.sdk.msg.constant

enum class SessionTypeEnum {
    P2P, Team
}

enum class MsgTypeEnum {
    text, image, audio, video, location, custom
}
