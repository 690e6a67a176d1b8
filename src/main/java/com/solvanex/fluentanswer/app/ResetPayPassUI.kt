/*
 * Lets the user reset their payment password with an SMS code sent to the phone number stored in
 * preferences. The send-code button calls getCode, and only a successful reply starts a 60-second
 * countdown that keeps the button disabled. The next button checks the code and both password
 * fields before forgetPayPasswrd sends the phone, code, hashed passwords and login token. The
 * screen closes when the server accepts. The shared timer field is cancelled in onDestroy so no
 * tick runs after the screen is gone.
 */
package com.solvanex.fluentanswer.app

import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.base.library.utils.MD5Util
import com.base.library.utils.PreferenceUtils
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.CheckSmsCodeBean
import com.solvanex.fluentanswer.bean.SmsCodeBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.ui_app_reset_pay_pass.*

class ResetPayPassUI : WhiteActionBarUI() {


    // The running resend countdown. It is set in startTimer, cleared in onFinish and cancelled in
    // onDestroy.
    private var timer: CountDownTimer? = null
    // Read once from preferences under the key "Phone" and shown in tvPhone. Both requests send
    // it, using a blank string when it is null.
    private var phone: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_reset_pay_pass)
        titleHelper
            .showBack(true, 0)
        phone = PreferenceUtils.getPrefString(this, "Phone")
        tvPhone.text = phone

        btnNext.setOnClickListener {
            if (etCode.text.isEmpty()) {
                showToast(etCode.hint)
                return@setOnClickListener
            }
            if (etPass.text.isEmpty()) {
                showToast(etPass.hint)
                return@setOnClickListener
            }
            // Rejects entries shorter than six characters: five characters stops here, six passes.
            // The second field is checked the same way below.
            if (etPass.text.length < 6) {
                showToast("支付密码不能小于6位")
                return@setOnClickListener
            }
            if (etPass2.text.isEmpty()) {
                showToast(etPass2.hint)
                return@setOnClickListener
            }
            if (etPass2.text.length < 6) {
                showToast("支付密码不能小于6位")
                return@setOnClickListener
            }

            forgetPayPasswrd()
        }

        btnCode.setOnClickListener {

            getCode()
        }
    }

    private fun forgetPayPasswrd() {
        val json = JsonObject()
        val map = hashMapOf<String, Any>()
        map["phone"] = phone ?: ""
        map["smsCode"] = etCode.text.toString()
        // Only the MD5 values of the two entries go into the request map, never the typed text.
        map["payPassword"] = MD5Util.getMd5ValueSmall(etPass.text.toString())
        map["rePayPassword"] = MD5Util.getMd5ValueSmall(etPass2.text.toString())
        map["token"] =
            MyApplication.getLoginData()?.token!!

        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://api.example:8090/wenda/api/appOrders/forgetPayPasswrd", map),
            json,
            { b, result ->
                val body = JsonUtil.getBean(result, CheckSmsCodeBean::class.java)
                // A result of false keeps the screen open so the user can try again. A true or
                // null result falls to the else branch, which shows the message and closes the
                // screen.
                if (b && body != null && body.httpCheck()) {
                    if (body.result == false) {
                        showToast(body.getMessage())
                    } else {
                        showToast(body.getMessage())
                        finish()
                    }
                } else {//显示错误提示
                    // Dismisses the loading dialog before the error is shown.
                    closeLoadingDialog()
                    showError(result, body)
                }
            },
            true
        )

    }


    // 获取验证码
    private fun getCode() {
        val json = JsonObject()
        val map = hashMapOf<String, Any>()
        map["phone"] = phone ?: ""
        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://api.example:8090/wenda/api/appUser/getSmsCode", map),
            json,
            { b, result ->
                val body = JsonUtil.getBean(result, SmsCodeBean::class.java)
                if (b && body != null && body.httpCheck()) {
                    showToast(body.getMessage())

                    // The countdown starts only after a successful reply, so a failed request
                    // leaves the button usable for another try.
                    startTimer()

                } else {//显示错误提示
                    showError(result, body)
                }
            }
        )
    }


    private fun startTimer() {
        // Blocks repeat code requests until onFinish makes the button clickable again.
        btnCode.isClickable = false
        btnCode.setTextColor(ContextCompat.getColor(this, R.color.c_bcbdbf))
        // Runs for 60,000 ms with a tick every 1,000 ms. Each tick shows whole seconds left:
        // 42,300 ms left shows 42.
        timer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                btnCode.text = String.format(
                    getString(R.string.verification_resend),
                    millisUntilFinished / 1000
                )
            }

            override fun onFinish() {
                btnCode.isClickable = true
                btnCode.setText(R.string.verification_send)
                btnCode.setTextColor(ContextCompat.getColor(this@ResetPayPassUI, R.color.c_ff533f))
                // Clearing the field means onDestroy has nothing to cancel once the countdown has
                // finished.
                timer = null
            }
        }
        // The non-null assertion holds because timer was assigned just above.
        timer!!.start()
    }


    override fun onDestroy() {
        // Stops pending ticks so they cannot update the button after the screen is destroyed.
        timer?.cancel()
        super.onDestroy()
    }
}
