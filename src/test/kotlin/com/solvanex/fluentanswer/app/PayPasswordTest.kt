package com.solvanex.fluentanswer.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayPasswordTest {

    @get:Rule
    val server = FundedServer()

    private val PassWordUI.pad get() = findViewById<RecyclerView>(R.id.keyboardRecycler)

    /**
     * Asks the server whether pass, md5-hashed, matches the user's stored pay password.
     */
    private fun hasPayPassword(user: TestUser, pass: String) =
        user.call("appOrders/checkOldPayPasswrd", "oldPayPassword" to md5(pass))["result"].asBoolean

    /** PassWordUI (NoPassDialog's 去设置, or the mine tab's 支付密码), once it knows whether the user has a pay password. */
    private fun gate(gate: PassWordUI = launch()): PassWordUI {
        waitUntil { gate.findViewById<View>(R.id.contentLayout).visibility == View.VISIBLE }
        return gate
    }

    @Test
    fun setsAPayPasswordOnceTheConfirmationMatches() {
        val user = signIn(registerUser())
        val gate = gate()
        assertEquals("请设置账户余额支付密码，用于支付验证", gate.findViewById<TextView>(R.id.tv1).text)
        // Six digits advance straight to the confirm screen and close this one.
        gate.pad.typeDigits("246810")
        val confirm = next<PassWordPostUI>(gate)
        assertTrue(gate.isFinishing)
        val pad = confirm.findViewById<RecyclerView>(R.id.keyboardRecycler)
        val post = confirm.findViewById<TextView>(R.id.btnPost)
        // Three digits are refused on the device as incomplete. Adding 999 makes 246999, which
        // reaches the check and is refused as a mismatch; the screen stays open and nothing is
        // stored.
        pad.typeDigits("246")
        post.performClick()
        assertEquals("请完整输入支付密码", latestToast())
        pad.typeDigits("999")
        post.performClick()
        waitUntil { latestToast() == "两次输入的密码不一致" }
        assertFalse(confirm.isFinishing || hasPayPassword(user, "246999"))
        // Each < removes one digit, as the stored result shows: 246999 loses 999, and 810
        // completes 246810.
        pad.typeDigits("<<<810")
        post.performClick()
        waitUntil { confirm.isFinishing }
        assertEquals("支付密码设置成功", latestToast())
        assertTrue(hasPayPassword(user, "246810"))
    }

    @Test
    fun changesThePayPasswordOnlyAfterTheOldOneIsVerified() {
        // The user has 135790 set beforehand and reaches the gate from the mine tab, so the gate
        // asks to verify rather than to set.
        val user = registerUser().also { it.setPayPassword("135790") }
        val home = mineTab(user)
        home.findViewById<View>(R.id.tvPayPassword).performClick()
        val gate = gate(next(home))
        assertEquals("请输入支付密码，验证身份", gate.findViewById<TextView>(R.id.tv1).text)
        gate.pad.typeDigits("111111")
        waitUntil { latestToast() == "支付密码错误" }
        assertFalse(gate.isFinishing)
        // Six deletions clear the wrong entry before the right one is typed; only then does the
        // gate finish and open PassWordEditUI.
        gate.pad.typeDigits("<<<<<<135790")
        waitUntil { gate.isFinishing }
        val edit = next<PassWordEditUI>(gate)
        edit.findViewById<RecyclerView>(R.id.keyboardRecycler).typeDigits("975310")
        val confirm = next<PassWordPostUI>(edit)
        confirm.findViewById<RecyclerView>(R.id.keyboardRecycler).typeDigits("975310")
        confirm.findViewById<TextView>(R.id.btnPost).performClick()
        waitUntil { confirm.isFinishing }
        assertTrue(hasPayPassword(user, "975310"))
    }
}
