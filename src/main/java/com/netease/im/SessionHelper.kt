/*
 * Hooks custom messages into the NIM SDK and UIKit: registers the parser for custom attachment
 * JSON, maps commodity attachments to the view holder that draws them, and installs a session
 * listener.
 */
package com.netease.im

import android.content.Context
import com.netease.im.parser.CustomAttachParser
import com.netease.im.parser.attachment.CommodityAttachment
import com.netease.im.parser.viewholder.CommodityHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 会话窗口消息列表一些点击事件参考实现
 *
 */
object SessionHelper {
    fun init() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService::class.java).registerCustomAttachmentParser(CustomAttachParser())
        //注册自定义消息布局
        NimUIKit.registerMsgItemViewHolder(CommodityAttachment::class.java, CommodityHolder::class.java)
        // 设置会话中点击事件响应处理
        NimUIKit.setSessionListener(object : SessionEventListener {
            // All three callbacks are empty, so avatar taps, avatar long presses and ack taps in a
            // session do nothing here.
            override fun onAvatarClicked(context: Context?, message: IMMessage?) {
            }

            override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {
            }

            override fun onAckMsgClicked(context: Context?, message: IMMessage?) {
            }
        })
    }


}
