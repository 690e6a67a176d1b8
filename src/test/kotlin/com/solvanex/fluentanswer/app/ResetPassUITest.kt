/*
 * Resets a registered user's password through ResetPassUI, opened from LoginUI. A wrong SMS code
 * is refused and the screen stays open. The right code finishes the screen with the 密码已重置 toast,
 * and the new password then logs in to AppHomeUI.
 */
package com.solvanex.fluentanswer.app

import android.widget.EditText
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.awaitNext
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.shownSmsCode
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResetPassUITest {

    @Test
    fun resetsThePasswordWithTheSmsCode() {
        val user = registerUser()
        val login = launch<LoginUI>()
        login.findViewById<TextView>(R.id.btnResetPass).performClick()
        val ui = awaitNext<ResetPassUI>(login)
        ui.findViewById<EditText>(R.id.etPhone).setText(user.phone)
        ui.findViewById<TextView>(R.id.btnCode).performClick()
        val code = shownSmsCode()
        ui.findViewById<EditText>(R.id.etPass).setText("654321")
        // The wrong code is whichever of 000000 and 000001 differs from the real one, so it is
        // always wrong.
        ui.findViewById<EditText>(R.id.etCode).setText(if (code == "000000") "000001" else "000000")
        ui.findViewById<TextView>(R.id.btnNext).performClick()
        // The toast is read only after loading ends, since the code is checked by the server.
        awaitLoading()
        assertEquals("验证码错误", latestToast())
        assertFalse(ui.isFinishing)

        ui.findViewById<EditText>(R.id.etCode).setText(code)
        ui.findViewById<TextView>(R.id.btnNext).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("密码已重置", latestToast())

        val again = launch<LoginUI>()
        again.findViewById<EditText>(R.id.etPhone).setText(user.phone)
        again.findViewById<EditText>(R.id.etPass).setText("654321")
        again.findViewById<TextView>(R.id.btnLogin).performClick()
        // Reaching AppHomeUI with 654321 proves that the reset took effect on the server.
        awaitNext<AppHomeUI>(again)
    }
}
