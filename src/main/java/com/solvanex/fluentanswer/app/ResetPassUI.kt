/*
 * Screen for resetting a password with a phone number and an SMS code. The next button checks the
 * fields, then register() sends the phone, the code and the hashed password. The code button calls
 * getCode(), which asks the server for an SMS code and, on success, starts a 60-second countdown
 * that locks the button. The timer field is shared state that onDestroy cancels. EventBus is
 * registered in onCreate and unregistered in onDestroy, so LoginOut events arrive only while the
 * screen exists.
 */
package com.solvanex.fluentanswer.app

import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import com.base.library.showError
import com.base.library.showToast
import com.base.library.isMobile
import com.base.library.bean.BaseBean
import com.base.library.expansion.isEmpty
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.utils.MD5Util
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.bean.SmsCodeBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.event.LoginOutEvent
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import kotlinx.android.synthetic.main.ui_app_reset_pass.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

class ResetPassUI : WhiteActionBarUI(){

    private val loginCode = 3
    /**
     * Non-null only while a countdown runs, because onFinish clears it and onDestroy cancels it.
     */
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_reset_pass)

        this.titleHelper.showBack(true, 0)

        btnNext.setOnClickListener {

            // Checks run in order and stop at the first failure; empty fields show their own hint
            // as the message.
            if (etPhone.text.isEmpty()) {
                showToast(etPhone.hint)
                return@setOnClickListener
            }

            if (!etPhone.text.isMobile()) {
                showToast("请输入正确的手机号")
                return@setOnClickListener
            }

            if (etCode.text.isEmpty()) {
                showToast(etCode.hint)
                return@setOnClickListener
            }

            if (etPass.text.isEmpty()) {
                showToast(etPass.hint)
                return@setOnClickListener
            }

            // Counts characters of the raw input before hashing, so "12345" (5 characters) is
            // rejected and "123456" passes.
            if (etPass.text.length < 6) {
                showToast("密码不能小于6位")
                return@setOnClickListener
            }

            register()
        }

        btnCode.setOnClickListener {
            getCode()
        }

        //注册EventBus
        EventBus.getDefault().register(this)

    }

    /**
     * Sends the reset request. Parameters travel in the URL built by HttpConfig.createUrl, while
     * the JSON body stays empty.
     */
    private fun register() {

        val json = JsonObject()
        val map = HashMap<String, Any?>()

        map["phone"] = etPhone.text.toString()
        map["smsCode"] = etCode.text.toString()
        // Only the value from MD5Util.getMd5ValueSmall goes into the request; the typed password
        // is not put in the map.
        map["password"] = MD5Util.getMd5ValueSmall(etPass.text.toString())

        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appUser/resetPassword", map), json,
            { isSuc, result ->

                val resultBean = JsonUtil.getBean(result, BaseBean::class.java)

                // Success needs all three: the call succeeded, the reply parsed into a BaseBean,
                // and httpCheck passed. Otherwise the loading dialog is closed before the error is
                // shown.
                if (isSuc && resultBean != null && resultBean.httpCheck()) {
                    finish()
                    showToast(resultBean.getMessage())
                } else {
                    closeLoadingDialog()
                    showError(result, resultBean)
                }

            }, true)

    }

    private fun getCode() {
        // Checks the EditText through the isEmpty extension rather than its text.
        if (etPhone.isEmpty()) {
            showToast(etPhone.hint)
            return
        }

        if (!etPhone.text.isMobile()) {
            showToast("请输入正确的手机号")
            return
        }

        val json = JsonObject()
        val map = HashMap<String, Any?>()

        map["phone"] = etPhone.text.toString()

        dialogJsonHttp(true, HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appUser/getSmsCode", map), json, { isSuc, result ->

            val resultBean = JsonUtil.getBean(result, SmsCodeBean::class.java)

            // The countdown starts only after the server confirms, so a failed request leaves the
            // button clickable.
            if (isSuc && resultBean != null && resultBean.httpCheck()) {
                showToast(resultBean.getMessage())
                startTimer()
            } else {
                showError(result, resultBean)
            }

        })
    }

    private fun startTimer() {
        // Stays unclickable until onFinish, which blocks repeat code requests during the
        // countdown.
        btnCode.isClickable = false //设置不可点击
        btnCode.setTextColor(ContextCompat.getColor(this, R.color.c_bcbdbf))
        // Runs 60000 ms in 1000 ms steps; onTick turns the remaining milliseconds into whole
        // seconds, so 45300 ms shows 45.
        timer = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                btnCode.text = String.format(getString(R.string.verification_resend), millisUntilFinished / 1000)
            }

            override fun onFinish() {
                btnCode.isClickable = true//重新获得点击
                btnCode.text = getString(R.string.verification_send)
                btnCode.setTextColor(ContextCompat.getColor(this@ResetPassUI, R.color.c_ff533f))
                timer = null
            }

        }
        timer!!.start()
    }

    override fun onDestroy() {
        // Cancelled before super.onDestroy so no further ticks touch the views of a destroyed
        // screen.
        timer?.cancel()

        //反注册EventBus
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    //用户登录云信//
    private fun imLogin(loginData: LoginBean.LoginData) {
        // Logs in to NimUIKit with the id and token from loginData. On success the login data and
        // IM info are saved and the home screen opens. On failure or exception LoginUI is opened
        // with the tag "ResetPass".
        showLoadingDialog(false, false)
        LogUtil.e("IMLogin", "IM登录...")
        NimUIKit.login(LoginInfo(loginData.yunxinId, loginData.yunxinToken), object : RequestCallback<LoginInfo> {
            override fun onSuccess(imLoginInfo: LoginInfo) {
                closeLoadingDialog()
                LogUtil.i("IMLogin", "云信登录成功")
                // The login data is saved only inside the success callback.
                MyApplication.saveLoginData(this@ResetPassUI, loginData)
                MyApplication.saveImLoginInfo(this@ResetPassUI, imLoginInfo)
                NimUIKit.setAccount(loginData.yunxinId)

                AppHomeUI.startUI(this@ResetPassUI, 0)

            }

            override fun onFailed(code: Int) {
                LogUtil.i("IMLogin", "云信登录失败: code:$code")
                closeLoadingDialog()
                showToast("注册成功")
                LoginUI.start(this@ResetPassUI, "ResetPass")
            }

            override fun onException(exception: Throwable) {
                LogUtil.i("IMLogin", "云信登录失败: exception:$exception")
                closeLoadingDialog()
                showToast("注册成功")
                LoginUI.start(this@ResetPassUI, "ResetPass")
            }
        })
    }

    /**
     * Runs on the thread that posts the event, because no thread mode is given. Only events tagged
     * "ResetPass", the tag this screen passes to LoginUI.start, close this screen and open the
     * home screen.
     */
    @Subscribe
    fun LoginOut(loginOutEvent: LoginOutEvent) {
        if (loginOutEvent.loginTag == "ResetPass") {
            finish()
            AppHomeUI.startUI(this, 0)
        }
    }

}
