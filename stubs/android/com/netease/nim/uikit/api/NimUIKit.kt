// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api): the UIKit's entry on the in-process IM of the SDK
// stand-in. Opening a chat hands it to the app's chat-jump listener; observers hear of friend, user and team changes.
package com.netease.nim.uikit.api

import android.content.Context
import com.netease.nim.uikit.api.model.contact.ContactChangedObservable
import com.netease.nim.uikit.api.model.location.LocationProvider
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nim.uikit.api.model.team.TeamChangedObservable
import com.netease.nim.uikit.api.model.team.TeamProvider
import com.netease.nim.uikit.api.model.user.IUserInfoProvider
import com.netease.nim.uikit.api.model.user.UserInfoObservable
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.impl.customization.DefaultRecentCustomization
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

object NimUIKit {
    internal var options: UIKitOptions? = null
    internal var userInfoProvider: IUserInfoProvider<NimUserInfo> = DefaultUserInfoProvider()
    internal var account: String? = null
    internal var locationProvider: LocationProvider? = null
    internal var recentCustomization: DefaultRecentCustomization? = null
    internal var sessionListener: SessionEventListener? = null
    private var chatJumpListener: CustomChatJumpListener? = null
    internal val viewHolders = LinkedHashMap<Class<out MsgAttachment>, Class<out MsgViewHolderBase>>()
    private val contactChangedObservable = ContactChangedObservable()
    private val userInfoObservable = UserInfoObservable()
    private val teamChangedObservable = TeamChangedObservable()
    private val teamProvider = TeamProvider()

    fun init(context: Context, options: UIKitOptions?, userInfoProvider: IUserInfoProvider<NimUserInfo>?,
             contactProvider: Any?) {
        this.options = options
        if (userInfoProvider != null) this.userInfoProvider = userInfoProvider
    }

    fun login(info: LoginInfo, callback: RequestCallback<LoginInfo>?) {
        val result = NIMClient.getService(AuthService::class.java).login(info)
        if (NIMClient.account == info.account) account = info.account
        result.setCallback(callback)
    }

    fun setAccount(account: String?) {
        this.account = account
    }

    fun setLocationProvider(provider: LocationProvider?) {
        locationProvider = provider
    }

    fun setRecentCustomization(customization: DefaultRecentCustomization?) {
        recentCustomization = customization
    }

    fun setSessionListener(listener: SessionEventListener?) {
        sessionListener = listener
    }

    fun setCustomChatJumpListener(listener: CustomChatJumpListener?) {
        chatJumpListener = listener
    }

    fun registerMsgItemViewHolder(attach: Class<out MsgAttachment>, viewHolder: Class<out MsgViewHolderBase>) {
        viewHolders[attach] = viewHolder
    }

    /** Opens the chat through the app's chat-jump listener, with [extras] for the app's customization. */
    fun startChatUI(context: Context?, sessionType: SessionTypeEnum, sessionId: String?, extras: Map<String, Any>? = null) {
        if (context == null || sessionId == null) return
        chatJumpListener?.onChatJump(context, sessionType, sessionId, SessionCustomization(), extras)
    }

    fun getContactChangedObservable() = contactChangedObservable

    fun getUserInfoObservable() = userInfoObservable

    fun getTeamChangedObservable() = teamChangedObservable

    fun getTeamProvider() = teamProvider
}

fun interface CustomChatJumpListener {
    fun onChatJump(context: Context, sessionType: SessionTypeEnum, sessionId: String,
                   customization: SessionCustomization, extras: Map<String, Any>?)
}

class UIKitOptions {
    var appCacheDir: String? = null
}
