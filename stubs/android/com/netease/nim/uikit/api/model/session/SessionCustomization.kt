// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.session): a chat's customization (the extras
// the caller of startChatUI gave) and the listener of taps on a message's sender.
package com.netease.nim.uikit.api.model.session

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.Serializable

open class SessionCustomization : Serializable {
    var extras: Map<String, Any>? = null

    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    }
}

interface SessionEventListener {
    fun onAvatarClicked(context: Context?, message: IMMessage?)
    fun onAvatarLongClicked(context: Context?, message: IMMessage?)
    fun onAckMsgClicked(context: Context?, message: IMMessage?)
}
