// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.impl.provider): user names and avatars from the SDK
// stand-in's UserService.
package com.netease.nim.uikit.impl.provider

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.user.IUserInfoProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/**
 * Async lookups post the local result from the stub UserService as 200 or 404, while UIKit's
 * provider can fetch unknown users from the server instead.
 */
class DefaultUserInfoProvider : IUserInfoProvider<NimUserInfo> {
    private val users get() = NIMClient.getService(UserService::class.java)

    override fun getUserInfo(account: String?): NimUserInfo? = account?.let { users.userInfo(it) }

    override fun getUserInfo(accounts: MutableList<String>?): MutableList<NimUserInfo>? =
        accounts?.mapNotNull { users.userInfo(it) }?.toMutableList()

    override fun getAvatarProcess(account: String): String? = getUserInfo(account)?.avatar

    override fun getUserInfoAsync(account: String?, callback: SimpleCallback<NimUserInfo>?) {
        val info = getUserInfo(account)
        NIMClient.post { callback?.onResult(info != null, info, if (info != null) 200 else 404) }
    }

    override fun getUserInfoAsync(accounts: MutableList<String>?, callback: SimpleCallback<MutableList<NimUserInfo>>?) {
        val infos = getUserInfo(accounts)
        NIMClient.post { callback?.onResult(infos != null, infos, if (infos != null) 200 else 404) }
    }
}
