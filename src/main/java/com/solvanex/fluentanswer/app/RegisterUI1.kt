/*
 * First step of phone registration: btnNext validates the phone, SMS code, password and agreement
 * checkbox, then chains two server checks, checkSmsCode and then checkPhone. RegisterUI2 opens
 * with the three entered values only when neither check returns a false result. A separate button
 * requests an SMS code and, on success, starts a countdown that blocks resending until it ends;
 * onDestroy cancels any running countdown. Tapping the second agreement text fetches the
 * registration article and passes its title and content to WebUI.
 */
package com.solvanex.fluentanswer.app

import android.os.Bundle
import android.os.CountDownTimer

import androidx.core.content.ContextCompat

import com.base.library.showError
import com.base.library.showToast
import com.base.library.isMobile
import com.base.library.expansion.isEmpty
import com.base.library.ui.WebUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.ArticleBean
import com.solvanex.fluentanswer.bean.CheckSmsCodeBean
import com.solvanex.fluentanswer.bean.SmsCodeBean
import com.solvanex.fluentanswer.config.HttpConfig

import kotlinx.android.synthetic.main.ui_app_register1.*

class RegisterUI1 : WhiteActionBarUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_register1)

        titleHelper.showBack(true, 0)
        // The view's isSelected flag serves as the agreement checkbox state, which btnNext
        // requires before going further.
        tvAgreement1.setOnClickListener {
            tvAgreement1.isSelected = !tvAgreement1.isSelected
        }
        tvAgreement2.setOnClickListener {
            getRegistered()
        }
        btnNext.setOnClickListener {
            // Checks run in order and the first failure shows its toast and stops, so "12345"
            // passes the empty check but fails at the six-character minimum.
            if (etPhone.length() == 0) {
                showToast(etPhone.hint)
            } else if (!isMobile(etPhone.text)) {
                showToast("请输入正确的手机号")
            } else if (etCode.length() == 0) {
                showToast(etCode.hint)
            } else if (etPass.length() == 0) {
                showToast(etPass.hint)
            } else if (etPass.length() < 6) {
                showToast("密码不能小于6位")
            } else if (!tvAgreement1.isSelected) {
                showToast("请先阅读用户协议")
            } else {
                CheckSmsCode()
            }
        }
        btnCode.setOnClickListener {
            getCode()
        }
    }

    private fun getCode() {
        // Only emptiness is checked here, not the mobile format that btnNext enforces.
        if (etPhone.isEmpty()) {
            showToast(etPhone.hint)
            return
        }
        dialogJsonHttp(true, HttpConfig.createUrl("http://server.example:8090/wenda/api/appUser/getSmsCode?phone=${etPhone.text}", null), JsonObject(), { success, data ->
            val bean = JsonUtil.getBean(data, SmsCodeBean::class.java)
            // The countdown starts only when the request succeeds and the bean passes httpCheck,
            // so a failed send leaves the button usable.
            if (success && bean != null && bean.httpCheck()) {
                showToast(bean.getMessage())
                startTimer()
            } else {
                showError(data, bean)
            }
        })
    }

    private fun CheckSmsCode() {
        val params = HashMap<String, Any>()
        params["phone"] = etPhone.text.toString()
        params["smsCode"] = etCode.text.toString()
        dialogJsonHttp(true,HttpConfig.createUrl("http://server.example:8090/wenda/api/appUser/checkSmsCode",params), JsonObject(), { success, data ->
            val bean = JsonUtil.getBean(data, CheckSmsCodeBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // Comparing with false means a null result also falls through to checkPhone; only
                // an explicit false stops the chain with the server message.
                if (bean.result == false) {
                    showToast(bean.getMessage())
                } else {
                    checkPhone()
                }
            } else {
                // On this failure path the loading dialog is closed explicitly before the error is
                // shown.
                closeLoadingDialog()
                showError(data, bean)
            }
        }, true)
    }

    private fun checkPhone() {
        val params = HashMap<String, Any>()
        params["phone"] = etPhone.text.toString()
        dialogJsonHttp(true,HttpConfig.createUrl("http://server.example:8090/wenda/api/appUser/checkPhone",params), JsonObject(), { success, data ->
            val bean = JsonUtil.getBean(data, CheckSmsCodeBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                if (bean.result == false) {
                    showToast(bean.getMessage())
                } else {
                    // The raw field texts are forwarded, so RegisterUI2 receives exactly what was
                    // validated and checked above.
                    RegisterUI2.start(this,etPhone.text.toString(),etCode.text.toString(),etPass.text.toString())
                }
            } else {
                closeLoadingDialog()
                showError(data, bean)
            }
        }, true)
    }

    private fun getRegistered() {
        dialogJsonHttp(true, HttpConfig.createUrl("http://server.example:8090/wenda/api/appUser/getRegistered", null), null, { success, data ->
            val bean = JsonUtil.getBean(data, ArticleBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                WebUI.start(this, bean.result?.articleTitle,bean.result?.articleContent,true)
            } else {
                closeLoadingDialog()
                showError(data, bean)
            }
        }, true)
    }

    // Holds the running countdown so onDestroy can cancel it; null when none is running.
    private var timer: CountDownTimer? = null

    // Locks the code button and shows a 60-second resend countdown on it
    private fun startTimer() {
        btnCode.isClickable = false
        btnCode.setTextColor(ContextCompat.getColor(this,R.color.c_bcbdbf))
        timer = object : CountDownTimer(60000, 1000) {
            override fun onFinish() {
                btnCode.isClickable = true
                btnCode.text = getString(R.string.verification_send)
                btnCode.setTextColor(ContextCompat.getColor(this@RegisterUI1,R.color.c_ff533f))
                // Clearing the field after the countdown ends makes the later cancel in onDestroy
                // a no-op.
                this@RegisterUI1.timer = null
            }

            override fun onTick(millisUntilFinished: Long) {
                // Integer division floors the seconds, so 59400 ms remaining is shown as 59.
                btnCode.text = String.format(getString(R.string.verification_resend),millisUntilFinished / 1000)
            }
        }
        // Safe to force-unwrap because the field was assigned on the line just above.
        timer!!.start()
    }

    override fun onDestroy() {
        // Cancelling stops pending ticks from writing to btnCode after the screen is destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
