/*
 * Supplies user info and avatar data to the UIKit by forwarding every call unchanged to a
 * DefaultUserInfoProvider that it creates and owns. Sync lookups return whatever that provider
 * returns, null included. Async lookups pass the caller's callback through as is, so results
 * arrive however the default provider delivers them.
 */
package com.netease.im.config

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.user.IUserInfoProvider
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

class UserInfoProviderConfig : IUserInfoProvider<NimUserInfo> {
    /**
     * One per instance, shared by all five overrides.
     */
    private val defaultUserProvider = DefaultUserInfoProvider()
    override fun getAvatarProcess(account: String): String? {
        return defaultUserProvider.getAvatarProcess(account)
    }

    override fun getUserInfo(account: String?): NimUserInfo? {
        return defaultUserProvider.getUserInfo(account)
    }

    override fun getUserInfo(accounts: MutableList<String>?): MutableList<NimUserInfo>? {
        return defaultUserProvider.getUserInfo(accounts)
    }

    override fun getUserInfoAsync(account: String?, callback: SimpleCallback<NimUserInfo>?) {
        defaultUserProvider.getUserInfoAsync(account, callback)
    }

    override fun getUserInfoAsync(accounts: MutableList<String>?, callback: SimpleCallback<MutableList<NimUserInfo>>?) {
        defaultUserProvider.getUserInfoAsync(accounts, callback)
    }
}
