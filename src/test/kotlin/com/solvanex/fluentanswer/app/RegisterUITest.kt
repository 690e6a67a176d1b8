/*
 * Tests for the two registration steps. Step one runs against StandInServer and is refused in turn
 * for the missing agreement, a short password, a wrong code and a phone that is already
 * registered. Its 60-second resend timer is checked by idling the main looper. Step two is
 * launched directly with the step-one values as extras and reports each empty required field, one
 * at a time, in a fixed order.
 */
package com.solvanex.fluentanswer.app

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.start.StandInServer
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.newPhone
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.shownSmsCode
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RegisterUITest {

    /**
     * Each call overwrites all three fields, so one screen can be refused repeatedly with
     * different inputs.
     */
    private fun RegisterUI1.fill(phone: String, code: String, pass: String) {
        findViewById<EditText>(R.id.etPhone).setText(phone)
        findViewById<EditText>(R.id.etCode).setText(code)
        findViewById<EditText>(R.id.etPass).setText(pass)
    }

    /** Taps 下一步 and returns the toast it ends with; step 2 must not open. */
    private fun RegisterUI1.refusedWith(): String? {
        // After the loading ends, no activity may have started, which proves step two did not
        // open.
        findViewById<TextView>(R.id.btnNext).performClick()
        awaitLoading()
        assertNull(shadowOf(this).nextStartedActivity)
        return latestToast()
    }

    @Test
    fun stepOneRefusesShortPasswordWrongCodeAndTakenPhone() {
        StandInServer.start()
        val ui = launch<RegisterUI1>()
        val phone = newPhone()
        ui.findViewById<EditText>(R.id.etPhone).setText(phone)
        ui.findViewById<TextView>(R.id.btnCode).performClick()
        val code = shownSmsCode()
        ui.fill(phone, code, "123456")
        assertEquals("请先阅读用户协议", ui.refusedWith())
        ui.findViewById<TextView>(R.id.tvAgreement1).performClick()
        ui.fill(phone, code, "12345")
        assertEquals("密码不能小于6位", ui.refusedWith())
        // The wrong code is the real code plus one, wrapped at 1 000 000 and padded to six digits,
        // so it always differs and stays six digits: 004211 becomes 004212, and 999999 becomes
        // 000000.
        ui.fill(phone, ((code.toInt() + 1) % 1000000).toString().padStart(6, '0'), "123456")
        assertEquals("验证码错误", ui.refusedWith())

        val taken = registerUser()
        ui.findViewById<EditText>(R.id.etPhone).setText(taken.phone)
        // The countdown from the first request must run out before a code can be requested for the
        // taken phone.
        waitOutTimer()
        ui.findViewById<TextView>(R.id.btnCode).performClick()
        ui.fill(taken.phone, shownSmsCode(), "123456")
        assertEquals("该手机号已注册", ui.refusedWith())
    }

    /**
     * 61 seconds covers the 60-second countdown with one second to spare.
     */
    private fun waitOutTimer() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))

    @Test
    fun codeButtonWaitsSixtySecondsBeforeResending() {
        StandInServer.start()
        val ui = launch<RegisterUI1>()
        val button = ui.findViewById<TextView>(R.id.btnCode)
        ui.findViewById<EditText>(R.id.etPhone).setText(newPhone())
        button.performClick()
        val first = shownSmsCode()
        // The countdown label is parsed by stripping its 秒后重新获取 suffix.
        val seconds = { button.text.toString().removeSuffix("秒后重新获取").toInt() }
        val start = seconds()
        assertFalse(button.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Idling 30 seconds must lower the count by exactly 30, so the button counts in real
        // seconds.
        assertEquals(start - 30, seconds())
        waitOutTimer()
        assertEquals("获取验证码", button.text)
        assertTrue(button.isClickable)
        button.performClick()
        // A second tap after the timer ends must produce a new code.
        waitUntil { shownSmsCode() != first }
    }

    @Test
    fun stepTwoNeedsEveryStarredField() {
        // Step two is launched directly with the Phone, Code and Pass extras that step one would
        // pass.
        val ui = launch<RegisterUI2>(Intent().putExtra("Phone", newPhone()).putExtra("Code", "000000").putExtra("Pass", "123456"))
        // Each pass taps 下一步, records the toast, then fills the field that toast named, so every
        // toast should name the next empty field. The city is last and is never filled, so its
        // value is null.
        val missing = listOf(R.id.etName to "阿问", R.id.tvProfession to "教师", R.id.tvHobby to "篮球", R.id.tvCity to null).map { (id, value) ->
            ui.findViewById<TextView>(R.id.btnNext).performClick()
            latestToast().also { value?.let { ui.findViewById<TextView>(id).text = it } }
        }
        assertEquals(listOf("请输入用户名", "请选择职业", "请选择爱好", "请选择所在地"), missing)
    }
}
