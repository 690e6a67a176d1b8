/*
 * Signs a user in by phone and password, first against the app's HTTP login and then against the
 * messaging service, using the ids that login returns. Login validates the fields and builds the
 * request. showLoadingDialogJsonHttp parses the reply and saves the account, and imLogin completes
 * the messaging sign-in and opens AppHomeUI on its first tab. Each call to start clears saved
 * login data. When start is given a message, it also closes any home screen so the message is
 * shown over the login form.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.library.AppManager
import com.base.library.dialog.MessageDialog
import com.base.library.expansion.isEmpty
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.utils.MD5Util
import com.base.library.utils.PreferenceUtils
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo

class LoginUI : WhiteActionBarUI() {
    companion object {
        /**
         * A non-null message marks a forced sign-out, such as the one AppHomeUI triggers, and is
         * shown as a dialog by onCreate.
         */
        fun start(context: Context, logintag: String? = null, message: String? = null) {
            MyApplication.saveLoginData(context, null)//退出登录
            val i = Intent(context, LoginUI::class.java)
            i.putExtra("Message", message)
            i.putExtra("Logintag", logintag)
            context.startActivity(i)

            // This reads back the extra just set, so it is true exactly when message is non-null.
            // Only then are open home screens finished; a plain start leaves them beneath this
            // one.
            if (i.getStringExtra("Message") != null) {
                AppManager.activities.forEach {
                    if (it is AppHomeUI) {
                        it.finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_login)
        titleHelper.showBack(true, 0)
        findViewById<TextView>(R.id.btnRegister).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openUI(RegisterUI1::class.java)
            }
        })
        findViewById<TextView>(R.id.btnResetPass).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
               openUI(ResetPassUI::class.java)
            }
        })
        findViewById<TextView>(R.id.btnLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Login()
            }
        })
        val message = intent.getStringExtra("Message")
        if (message != null) {
            MessageDialog(this).setMessage(message).show()
        }
    }

    /**
     * Expects the data saved by showLoadingDialogJsonHttp; yunxinId and yunxinToken become the
     * messaging account and token.
     */
    private fun imLogin(loginData: LoginBean.LoginData) {

        showLoadingDialog(false, false)
        LogUtil.e("IMLogin", "IM登录...")
        NimUIKit.login(com.netease.nimlib.sdk.auth.LoginInfo(loginData.yunxinId, loginData.yunxinToken), object : RequestCallback<LoginInfo> {
            override fun onSuccess(imLoginInfo: LoginInfo) {
                LogUtil.i("IMLogin", "云信登录成功")
                closeLoadingDialog()
                // The messaging login is saved and the account set before AppHomeUI.startUI, which
                // then finishes this screen along with every other non-home one.
                MyApplication.saveImLoginInfo(this@LoginUI, imLoginInfo)


                NimUIKit.setAccount(loginData.yunxinId)
                AppHomeUI.startUI(this@LoginUI, 0)
            }

            // Both failure paths close the dialog and leave the user on this form to retry.
            override fun onFailed(code: Int) {
                LogUtil.i("IMLogin", "云信登录失败: code:" + code)
                showToast(this@LoginUI, "登录失败,code:" + code)
                closeLoadingDialog()
            }

            override fun onException(exception: Throwable) {
                LogUtil.i("IMLogin", "云信登录失败: exception:" + exception)
                showToast(this@LoginUI, "登录失败")
                closeLoadingDialog()
            }
        })
    }

    /**
     * Checks run in order and stop at the first failure, each with a toast. An empty field shows
     * its own hint as the message, and a five-character password gets the length message.
     */
    private fun Login() {
        if (findViewById<EditText>(R.id.etPhone).isEmpty()) {
            showToast(this, findViewById<EditText>(R.id.etPhone).hint)
            return
        }
        if (findViewById<EditText>(R.id.etPass).isEmpty()) {
            showToast(this, findViewById<EditText>(R.id.etPass).hint)
            return
        }
        if (findViewById<EditText>(R.id.etPass).text.length < 6) {
            showToast(this, "密码不能小于6位")
            return
        }
        val map = HashMap<String, Any>()
        map.put("phone", findViewById<EditText>(R.id.etPhone).text.toString())
        // The request carries the MD5 digest of the password, not the typed text.
        map.put("password", MD5Util.getMd5ValueSmall(findViewById<EditText>(R.id.etPass).text.toString()))
        showLoadingDialogJsonHttp(map)
    }

    private fun showLoadingDialogJsonHttp(map: HashMap<String, Any>) {
        // The parameters go into the URL through HttpConfig.createUrl, and the body is an empty
        // JSON object. The callback receives a success flag b and the raw response s.
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appUser/login", map), JsonObject(), { b: Boolean, s: String ->

            val loginBean: LoginBean? = JsonUtil.getBean(s, LoginBean::class.java)
            // All four checks must pass. On success the loading dialog stays open until imLogin's
            // callbacks close it; on any failure it is closed here and the error is shown from s
            // or the parsed bean.
            if (b && loginBean != null && loginBean.httpCheck() && loginBean.result != null) {
                // The phone number is stored under "Phone" before the messaging login, so it is
                // kept even if that login fails.
                PreferenceUtils.setPrefString(this, "Phone", findViewById<EditText>(R.id.etPhone).text.toString())
                MyApplication.saveLoginData(this, loginBean.result)
                imLogin(loginBean.result!!)
            } else {
                closeLoadingDialog()
                showError(s, loginBean)
            }
        }, true)
    }
}
