/*
 * Robolectric tests that drive the mall's buying flow from goods details through order
 * confirmation, choosing a pay mode and entering the pay password, then check the server's orders
 * and balances. submitOrder signs the buyer in, opens the goods, presses Buy and submits the
 * confirmation, returning the confirm screen and the pay-mode dialog it raises. pay selects a mode
 * and presses pay. latest fetches whichever dialog that step raises. The asserted balances show
 * each account here starting at 100.00, so every figure is checked against that.
 */
package com.solvanex.fluentanswer.mall

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.PassWordUI
import com.solvanex.fluentanswer.app.RegisterUI2
import com.solvanex.fluentanswer.app.ResetPayPassUI
import com.solvanex.fluentanswer.dialog.NoPassDialog
import com.solvanex.fluentanswer.mall.dialog.KeyBoardDialog
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mall.ui.OrderConfirmUI
import com.solvanex.fluentanswer.mall.ui.PaySuccessUi
import com.solvanex.fluentanswer.mine.ui.OrderDetailsUi
import com.solvanex.fluentanswer.start.StandInServer
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderPayTest {

    /**
     * The rule annotation targets the getter because JUnit 4 reads rules from public fields or
     * methods, not from Kotlin properties.
     */
    @get:Rule
    val server = FundedServer()

    /**
     * Registered on first use only. JUnit 4 makes a new test instance per method, so each test
     * that publishes goods gets its own seller.
     */
    private val seller by lazy { registerUser("卖家") }

    /** GoodsDetailsUI's Buy opens OrderConfirmUI; its submit places the order and offers the pay modes. */
    private fun submitOrder(buyer: TestUser, goodsId: String): Pair<OrderConfirmUI, PayModeDialog> {
        signIn(buyer)
        // GoodsDetailsUI reads the goods to show from the "GoodsId" extra.
        val details = launch<GoodsDetailsUI>(Intent(RuntimeEnvironment.getApplication(), GoodsDetailsUI::class.java).putExtra("GoodsId", goodsId))
        // Buy is pressed only after the goods bean has loaded.
        waitUntil { details.goodsBean != null }
        details.findViewById<TextView>(R.id.btnBuy).performClick()
        val confirm = next<OrderConfirmUI>(details)
        // Waits for the address section to settle: either an address is selected, or the section
        // is hidden. Goods published with goodsType "1" pass submit here without any address,
        // while the default goods need one (see aPhysicalGoodsNeedsAnAddress).
        waitUntil { confirm.findViewById<TextView>(R.id.tvAddress).isSelected || confirm.findViewById<View>(R.id.order_address).visibility == View.GONE }
        confirm.findViewById<TextView>(R.id.btn_submit).performClick()
        return confirm to latest()
    }

    private fun pay(dialog: PayModeDialog, mode: Int) {
        // mode is a view id such as R.id.btnBalance; clicking it selects that pay mode in the
        // dialog.
        dialog.findViewById<TextView>(mode).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // btnPay drops a second click within 500 ms
        dialog.findViewById<TextView>(R.id.btnPay).performClick()
    }

    @Suppress("UNCHECKED_CAST")
    private inline fun <reified T : Dialog> latest(): T {
        // Waits until the newest dialog is both of type T and showing. An earlier dialog can still
        // be the latest one for a moment after a click.
        waitUntil { ShadowDialog.getLatestDialog().let { it is T && it.isShowing } }
        return ShadowDialog.getLatestDialog() as T
    }

    @Test
    fun confirmsAnOrderAndPaysItFromTheBalance() {
        // The address is needed because these goods are published without goodsType. The pay
        // password must be set before balance payment can ask for it.
        val buyer = registerUser("买家").also { it.addDefaultAddress(); it.setPayPassword("135790") }
        val goods = seller.publish("30.00")
        val (confirm, dialog) = submitOrder(buyer, goods)
        // The address line is a fixed receiver name, a run of spaces, then the buyer's phone.
        assertEquals("王五        " + buyer.phone, confirm.findViewById<TextView>(R.id.order_name).text.toString())
        pay(dialog, R.id.btnBalance)
        latest<KeyBoardDialog>().findViewById<RecyclerView>(R.id.keyboardRecycler).typeDigits("135790")
        // Peeks rather than pops, so the started intent is still queued for next<PaySuccessUi>.
        waitUntil { shadowOf(confirm).peekNextStartedActivity() != null }
        val success = next<PaySuccessUi>(confirm)
        assertTrue(confirm.isFinishing)
        success.findViewById<TextView>(R.id.look_order).performClick()
        val order = next<OrderDetailsUi>(success)
        // A paid order's details show the to-be-shipped state.
        waitUntil { order.findViewById<TextView>(R.id.order_state).text == "待发货" }
        // Each side started at 100.00: the buyer pays 30.00 (100 − 30 = 70.00) and the seller
        // receives it (100 + 30 = 130.00).
        assertEquals("70.00", buyer.balance())
        assertEquals("130.00", seller.balance())
    }

    @Test
    fun alipayAndWeChatEndUnpaidWithTheFailureMessage() {
        val buyer = registerUser("买家")
        val goods = seller.publish("12.00", goodsType = "1")
        val (confirm, dialog) = submitOrder(buyer, goods)
        pay(dialog, R.id.btnAliPay)
        waitUntil { latestToast() == "支付失败" }
        // A failed payment closes the pay-mode dialog, so the order is submitted again to get a
        // new one.
        confirm.findViewById<TextView>(R.id.btn_submit).performClick()
        pay(latest(), R.id.btnWeChat)
        waitUntil { latestToast() == "未安装微信" }
        // Neither failure leaves the confirm screen or opens a success screen.
        assertTrue(!confirm.isFinishing && shadowOf(confirm).nextStartedActivity == null)
        val orders = buyer.call("appOrders/buyList", "pageNo" to 1, "pageSize" to 10)["result"].asJsonObject["records"].asJsonArray
        // Each submit created an order, so there are two. Both stay at status "0", and the
        // unchanged balance on the next line confirms nothing was charged.
        assertEquals(listOf("0", "0"), orders.map { it.asJsonObject["orderStatus"].asString })
        assertEquals("100.00", buyer.balance())
    }

    @Test
    fun balancePaymentRefusesAWrongPayPasswordAndATooLowBalance() {
        val buyer = registerUser("买家").also { it.setPayPassword("135790") }
        // 500.00 is more than the 100.00 balance, so the second attempt with the right password
        // must still fail.
        val (confirm, dialog) = submitOrder(buyer, seller.publish("500.00", goodsType = "1"))
        pay(dialog, R.id.btnBalance)
        latest<KeyBoardDialog>().findViewById<RecyclerView>(R.id.keyboardRecycler).typeDigits("111111")
        waitUntil { latestToast() == "支付密码错误" }
        // The wrong-password attempt ends the pay flow, so the order is submitted again before
        // retrying with the correct password.
        confirm.findViewById<TextView>(R.id.btn_submit).performClick()
        pay(latest(), R.id.btnBalance)
        latest<KeyBoardDialog>().findViewById<RecyclerView>(R.id.keyboardRecycler).typeDigits("135790")
        waitUntil { latestToast() == "余额不足" }
        assertTrue(!confirm.isFinishing && shadowOf(confirm).nextStartedActivity == null)
        // Neither refused attempt moved any money.
        assertEquals("100.00", buyer.balance())
    }

    @Test
    fun withoutAPayPasswordOffersToSetOne() {
        val buyer = registerUser("买家")
        val (confirm, dialog) = submitOrder(buyer, seller.publish("5.00", goodsType = "1"))
        pay(dialog, R.id.btnBalance)
        val ask = latest<NoPassDialog>()
        // texts lists the dialog's text in view order: title, message, dismiss button, set button.
        assertEquals(listOf("提示", "您还未设置支付密码", "暂不设置", "去设置"), texts(ask.window!!.decorView))
        ask.findViewById<TextView>(R.id.btnConfirm).performClick()
        // The set button opens PassWordUI from the confirm screen.
        assertEquals(PassWordUI::class.java.name, shadowOf(confirm).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPhysicalGoodsNeedsAnAddress() {
        val buyer = registerUser("买家")
        signIn(buyer)
        val details = launch<GoodsDetailsUI>(Intent(RuntimeEnvironment.getApplication(), GoodsDetailsUI::class.java).putExtra("GoodsId", seller.publish("5.00")))
        waitUntil { details.goodsBean != null }
        details.findViewById<TextView>(R.id.btnBuy).performClick()
        val confirm = next<OrderConfirmUI>(details)
        // The confirm screen must finish loading with no address before submit is tried.
        settle()
        confirm.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals("请选择收货地址", latestToast())
        // Lets any request that submit might have sent finish, so the order count below is final.
        settle()
        assertEquals(0, buyer.call("appOrders/buyList", "pageNo" to 1, "pageSize" to 10)["result"].asJsonObject["total"].asInt)
    }

    @Test
    fun aForgottenPayPasswordIsResetWithTheSmsCodeAfterRegistering() {
        val phone = newPhone()
        // The SMS code is read straight from the server and passed to RegisterUI2 with the phone
        // and login password.
        val code = StandInServer.call("appUser/getSmsCode", "phone" to phone)["result"].asJsonObject["smsCode"].asString
        val register = launch<RegisterUI2>(Intent(RuntimeEnvironment.getApplication(), RegisterUI2::class.java)
            .putExtra("Phone", phone).putExtra("Code", code).putExtra("Pass", "123456"))
        register.findViewById<EditText>(R.id.etName).setText("新用户")
        // Fills the remaining registration fields so btnNext can proceed.
        mapOf(R.id.tvProfession to "教师", R.id.tvHobby to "读书", R.id.tvCity to "北京市北京市海淀区").forEach { (id, text) -> register.findViewById<TextView>(id).text = text }
        register.findViewById<TextView>(R.id.btnNext).performClick()
        // Registration completes by signing the new user in, which fills MyApplication.loginData.
        waitUntil { MyApplication.loginData != null }
        val buyer = TestUser(phone, "123456", "新用户", MyApplication.loginData!!).also { it.setPayPassword("135790") }
        val (confirm, dialog) = submitOrder(buyer, seller.publish("5.00", goodsType = "1"))
        pay(dialog, R.id.btnBalance)
        // The keyboard dialog's forgot-password button opens ResetPayPassUI from the confirm
        // screen.
        latest<KeyBoardDialog>().findViewById<TextView>(R.id.btnForgetPass).performClick()
        val reset = next<ResetPayPassUI>(confirm)
        assertEquals(phone, reset.findViewById<TextView>(R.id.tvPhone).text.toString())
        reset.findViewById<TextView>(R.id.btnCode).performClick()
        waitUntil { latestToast()?.startsWith("验证码已发送") == true }
        // The toast carries the sent code after the full-width colon.
        val sms = latestToast()!!.substringAfter("：")
        fun submit(code: String) {
            listOf(R.id.etCode to code, R.id.etPass to "246810", R.id.etPass2 to "246810").forEach { (id, text) -> reset.findViewById<EditText>(id).setText(text) }
            reset.findViewById<TextView>(R.id.btnNext).performClick()
        }
        // Adding one modulo a million and padding to six digits gives a code that always differs
        // from the real one, e.g. "999999" becomes "000000" and "123456" becomes "123457".
        submit("%06d".format((sms.toInt() + 1) % 1000000))
        waitUntil { latestToast() == "验证码错误" }
        submit(sms)
        waitUntil { reset.isFinishing }
        // The server compares the MD5 of the new password with the stored pay password, proving
        // the reset took effect.
        assertTrue(buyer.call("appOrders/checkOldPayPasswrd", "oldPayPassword" to md5("246810"))["result"].asBoolean)
    }
}
