// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo): user names and avatars, from the accounts file
// unless the user changed them here.
package com.netease.nimlib.sdk.uinfo

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.CODE_NOT_LOGGED_IN
import com.netease.nimlib.sdk.CODE_OK
import com.netease.nimlib.sdk.Done
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/**
 * Edited names and avatars stay in this JVM, so other processes keep reading the accounts file,
 * while the SDK saves them on its server.
 */
class UserService {
    private val changed = HashMap<String, NimUserInfo>()

    internal fun userInfo(account: String): NimUserInfo? =
        changed[account] ?: NIMClient.imAccounts()[account]?.let { NimUserInfo(account, it.name, it.avatar) }

    fun updateUserInfo(fields: Map<UserInfoFieldEnum, Any>): InvocationFuture<Void> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val old = userInfo(me)
        changed[me] = NimUserInfo(me, fields[UserInfoFieldEnum.Name]?.toString() ?: old?.name,
            fields[UserInfoFieldEnum.AVATAR]?.toString() ?: old?.avatar)
        NimUIKit.getUserInfoObservable().notifyChanged(listOf(me))
        return Done(CODE_OK)
    }
}
