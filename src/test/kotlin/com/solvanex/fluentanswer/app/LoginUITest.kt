package com.solvanex.fluentanswer.app

import android.widget.EditText
import android.widget.TextView
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.solvanex.fluentanswer.support.latestToast

@RunWith(RobolectricTestRunner::class)
class LoginUITest {

    private fun login(phone: String, password: String): LoginUI {
        val ui = launch<LoginUI>()
        ui.findViewById<EditText>(R.id.etPhone).setText(phone)
        ui.findViewById<EditText>(R.id.etPass).setText(password)
        ui.findViewById<TextView>(R.id.btnLogin).performClick()
        return ui
    }

    @Test
    fun logsInAndOpensHome() {
        val user = registerUser()
        val ui = login(user.phone, user.password)
        waitUntil { shadowOf(ui).nextStartedActivity?.component?.className == AppHomeUI::class.java.name }
        assertEquals(user.data.yunxinId, MyApplication.loginData?.yunxinId)
    }

    @Test
    fun refusesWrongPasswordAndShortOnes() {
        val user = registerUser()
        // Five characters are refused with the minimum-length toast, without waiting on any
        // request.
        login(user.phone, "12345")
        assertEquals("密码不能小于6位", latestToast())
        val ui = login(user.phone, "654321")
        // A six-character wrong password passes the length check and goes to the server. Once
        // loading ends there is no login data, no new screen, and the wrong-password toast shows.
        awaitLoading()
        assertNull(MyApplication.loginData)
        assertNull(shadowOf(ui).nextStartedActivity)
        assertEquals("密码错误", latestToast())
    }
}
