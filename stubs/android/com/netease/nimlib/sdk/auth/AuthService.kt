// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.auth): login against the accounts the server stand-in
// issued (NIMClient.imAccounts), logout, and the online-status observer.
package com.netease.nimlib.sdk.auth

import com.netease.nimlib.sdk.CODE_AUTH
import com.netease.nimlib.sdk.CODE_OK
import com.netease.nimlib.sdk.Done
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import java.io.Serializable

class LoginInfo(val account: String?, val token: String?) : Serializable

class AuthService {
    /** Only an account in the accounts file with its own token logs in; others fail with 302. */
    fun login(info: LoginInfo): InvocationFuture<LoginInfo> {
        val issued = NIMClient.imAccounts()[info.account]
        if (info.account == null || issued == null || issued.token != info.token) return Done(CODE_AUTH)
        NIMClient.hold(info.account)
        NIMClient.setStatus(StatusCode.LOGINED)
        return Done(CODE_OK, info)
    }

    fun logout() {
        if (NIMClient.account == null) return
        NIMClient.account = null
        NIMClient.setStatus(StatusCode.UNLOGIN)
    }
}

class AuthServiceObserver {
    private val observers = ArrayList<Observer<StatusCode>>()

    fun observeOnlineStatus(observer: Observer<StatusCode>, register: Boolean) {
        if (register) observers.add(observer) else observers.remove(observer)
    }

    internal fun notify(code: StatusCode) {
        NIMClient.post { observers.toList().forEach { it.onEvent(code) } }
    }
}
