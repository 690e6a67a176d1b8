package com.solvanex.fluentanswer.support

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.dialog.LoadingDialog
import com.base.library.utils.MD5Util
import com.google.gson.Gson
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.start.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.junit.rules.ExternalResource
import kotlin.random.Random

/** Runs the main looper until [condition] holds (the app's HTTP answers arrive on it). */
fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        Thread.sleep(20)
    }
}

/** Lets in-flight requests finish and their answers run. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits until no loading dialog shows: the screen's request, and those its answer chains, are answered. */
fun awaitLoading() = waitUntil { (ShadowDialog.getLatestDialog() as? LoadingDialog)?.isShowing != true }

class TestUser(val phone: String, val password: String, val nickName: String, val data: LoginBean.LoginData)

fun newPhone() = "13" + Random.nextInt(100000000, 999999999)

/** Registers a user on the stand-in server directly (not through the screens). */
fun registerUser(nickName: String = "用户" + Random.nextInt(1000), password: String = "123456"): TestUser {
    StandInServer.start()
    val phone = newPhone()
    val code = StandInServer.call("appUser/getSmsCode", "phone" to phone)["result"].asJsonObject["smsCode"].asString
    val result = StandInServer.call("appUser/register", "phone" to phone, "smsCode" to code, "nickName" to nickName,
        "password" to MD5Util.getMd5ValueSmall(password))["result"]
    return TestUser(phone, password, nickName, Gson().fromJson(result, LoginBean.LoginData::class.java))
}

/** Signs [user] in as LoginUI does once the server accepted the password: login data, then the IM. */
fun signIn(user: TestUser): TestUser {
    val app = RuntimeEnvironment.getApplication()
    MyApplication.saveLoginData(app, user.data)
    var done = false
    NimUIKit.login(LoginInfo(user.data.yunxinId, user.data.yunxinToken), object : RequestCallback<LoginInfo> {
        override fun onSuccess(param: LoginInfo) {
            MyApplication.saveImLoginInfo(app, param)
            NimUIKit.setAccount(param.account)
            done = true
        }

        override fun onFailed(code: Int) = throw AssertionError("IM login failed: $code")
        override fun onException(exception: Throwable) = throw AssertionError(exception)
    })
    waitUntil { done }
    return user
}

/** Calls the stand-in as [user]. */
fun TestUser.call(path: String, vararg params: Pair<String, Any?>) = StandInServer.call(path, "token" to data.token, *params)

inline fun <reified T : Activity> launch(intent: Intent? = null): T =
    Robolectric.buildActivity(T::class.java, intent).setup().get()

/** Builds the activity that [from] started last, as Android would. */
@Suppress("UNCHECKED_CAST")
fun <T : Activity> next(from: Activity): T {
    val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started from ${from.javaClass.simpleName}")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The texts of the visible TextViews under [view]. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = texts(window.decorView)

/** The text of the toast shown last (the app shows them through utilcode's ToastUtils). */
fun latestToast(): String? {
    shadowOf(Looper.getMainLooper()).idle()
    val toast = org.robolectric.shadows.ShadowToast.getLatestToast() ?: return null
    return org.robolectric.shadows.ShadowToast.getTextOfLatestToast() ?: toast.view?.let { texts(it).joinToString() }
}

/**
 * While a test runs, points the app and the IM stand-in at a backend stand-in of its own whose new users
 * start with 100.00 yuan (server.py --start-balance): no other way brings money into a wallet there.
 */
class FundedServer : ExternalResource() {
    private val keys = listOf("fluentanswer.server", "fluentanswer.im.accounts")
    private var saved: List<String?> = emptyList()

    override fun before() {
        if (System.getProperty("fluentanswer.funded.server") == null) {
            val (root, accounts) = StandInServer.launch("--start-balance", "100")
            System.setProperty("fluentanswer.funded.accounts", accounts)
            System.setProperty("fluentanswer.funded.server", root)
        }
        saved = keys.map { System.getProperty(it) }
        System.setProperty(keys[0], System.getProperty("fluentanswer.funded.server"))
        System.setProperty(keys[1], System.getProperty("fluentanswer.funded.accounts"))
    }

    override fun after() = keys.zip(saved).forEach { (k, v) -> if (v == null) System.clearProperty(k) else System.setProperty(k, v) }

    /** Moves the running test to a funded stand-in of its own, e.g. for voice records that only its MediaPlayers know. */
    fun own() {
        val (root, accounts) = StandInServer.launch("--start-balance", "100")
        System.setProperty(keys[0], root)
        System.setProperty(keys[1], accounts)
    }
}
