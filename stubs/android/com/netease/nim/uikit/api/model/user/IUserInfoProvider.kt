// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.user): where the UIKit gets user names and
// avatars, and the observers of user changes.
package com.netease.nim.uikit.api.model.user

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.NIMClient

interface IUserInfoProvider<T> {
    fun getUserInfo(account: String?): T?
    fun getUserInfo(accounts: MutableList<String>?): MutableList<T>?
    fun getAvatarProcess(account: String): String?
    fun getUserInfoAsync(account: String?, callback: SimpleCallback<T>?)
    fun getUserInfoAsync(accounts: MutableList<String>?, callback: SimpleCallback<MutableList<T>>?)
}

interface UserInfoObserver {
    fun onUserInfoChanged(accounts: List<String>)
}

class UserInfoObservable internal constructor() {
    private val observers = ArrayList<UserInfoObserver>()

    fun registerObserver(observer: UserInfoObserver, register: Boolean) {
        if (register) observers.add(observer) else observers.remove(observer)
    }

    internal fun notifyChanged(accounts: List<String>) {
        NIMClient.post { observers.toList().forEach { it.onUserInfoChanged(accounts) } }
    }
}
