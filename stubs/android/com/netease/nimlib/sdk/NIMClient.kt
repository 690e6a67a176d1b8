// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): an in-process IM. Its state (login, friends, teams,
// messages) lives in this JVM; accounts and tokens are read from the file the server stand-in writes at register.
// Who holds each account is kept beside that file, so a login in another process signs this one out (KICKOUT).
package com.netease.nimlib.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.auth.LoginInfo
import java.io.File
import java.util.UUID
import kotlin.concurrent.thread

object NIMClient {
    private val services = HashMap<Class<*>, Any>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }
    @Volatile
    internal var account: String? = null
    private val clientId = UUID.randomUUID().toString()
    private var held: File? = null
    private var watcher: Thread? = null

    /** A saved login logs in again at once, if the accounts file still holds it. */
    fun init(context: Context, info: LoginInfo?, options: Any?) {
        if (info != null) getService(AuthService::class.java).login(info)
    }

    fun <T : Any> getService(clazz: Class<T>): T =
        clazz.cast(services.getOrPut(clazz) { clazz.getDeclaredConstructor().newInstance() })

    internal fun setStatus(code: StatusCode) {
        getService(AuthServiceObserver::class.java).notify(code)
    }

    internal fun post(block: () -> Unit) {
        handler.post(block)
    }

    /**
     * Logs [account] in on this client and records that this client holds it: a file per account in the folder
     * `<accounts file>.sessions`. Twice a second the client looks whether a login elsewhere wrote another holder
     * there since; then it is signed out and reports KICKOUT.
     */
    @Synchronized
    internal fun hold(account: String) {
        this.account = account
        held = File(accountsFile().path + ".sessions", account).apply { parentFile?.mkdirs(); writeText(clientId) }
        if (watcher == null) watcher = thread(isDaemon = true, name = "im-sessions") {
            while (true) {
                Thread.sleep(500)
                checkHeld()
            }
        }
    }

    @Synchronized
    private fun checkHeld() {
        val file = held ?: return
        if (account == file.name && file.exists() && file.readText() != clientId) {
            account = null
            held = null
            setStatus(StatusCode.KICKOUT)
        }
    }

    /** The JSON file named by fluentanswer.im.accounts. */
    private fun accountsFile() = File(System.getProperty("fluentanswer.im.accounts")
        ?: File(System.getProperty("java.io.tmpdir"), "fluentanswer-im-accounts.json").path)

    /** The accounts the server stand-in issued, from the accounts file. */
    internal fun imAccounts(): Map<String, ImAccount> {
        return try {
            Gson().fromJson<Map<String, ImAccount>>(accountsFile().readText(), object : TypeToken<Map<String, ImAccount>>() {}.type)
                ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }
}

internal class ImAccount(val token: String?, val name: String?, val avatar: String?)

internal const val CODE_OK = 200
internal const val CODE_AUTH = 302
internal const val CODE_NOT_LOGGED_IN = 401
internal const val CODE_FORBIDDEN = 403
internal const val CODE_NOT_FOUND = 404

/** A call's outcome, known when the call returns; the callback runs later on the main thread. */
internal class Done<T>(private val code: Int, private val value: T? = null) : InvocationFuture<T> {
    override fun setCallback(callback: RequestCallback<T>?) {
        NIMClient.post { if (code == CODE_OK) callback?.onSuccess(value) else callback?.onFailed(code) }
    }
}

enum class StatusCode {
    UNLOGIN, LOGINED, KICKOUT;

    fun wontAutoLogin() = this == KICKOUT
}

interface Observer<T> {
    fun onEvent(t: T)
}
