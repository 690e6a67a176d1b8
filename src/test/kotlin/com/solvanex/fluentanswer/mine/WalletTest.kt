/*
 * Tests the wallet and withdrawal screens, on the FundedServer rule and on a server without it.
 * wallet() opens the wallet and waits until it is fully loaded, and withdraw() fills the
 * withdrawal form and submits it. Balances and records are built by a real purchase, and each
 * withdrawal result is read from the toast, or from the server balance.
 */
package com.solvanex.fluentanswer.mine

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mine.ui.CashUi
import com.solvanex.fluentanswer.mine.ui.WalletUi
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

private fun wallet(balance: String): WalletUi {
    val wallet = launch<WalletUi>()
    // Waits for the expected balance, the withdraw button's click listener, and the end of the
    // list refresh, so later clicks and row reads act on a loaded screen.
    waitUntil {
        wallet.findViewById<TextView>(R.id.tv_wallet).text == balance && wallet.findViewById<View>(R.id.mall_tv_ti).hasOnClickListeners() &&
            !wallet.findViewById<PullRecyclerView>(R.id.pullView).isRefreshing
    }
    return wallet
}

/**
 * Only the amount varies. The name and account fields are always filled, so refusals come from the
 * amount alone.
 */
private fun CashUi.withdraw(amount: String) {
    listOf(R.id.et_name to "王五", R.id.et_number to "wangwu@example.com", R.id.et_payAmt to amount)
        .forEach { (id, text) -> findViewById<EditText>(id).setText(text) }
    findViewById<View>(R.id.btnSubmit).performClick()
}

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    @get:Rule
    val server = FundedServer()

    @Test
    fun showsTheBalanceWithItsRecordsAndWithdrawsWithinIt() {
        val seller = registerUser("卖家")
        // The buyer pays 30.00 for a virtual item, so the seller's 100.00 starting balance becomes
        // 130.00.
        registerUser("买家").also { it.setPayPassword("135790") }.order(seller.publish("30.00", goodsType = "1"), paidWith = "135790")
        signIn(seller)
        val wallet = wallet("130.00")
        val records = wallet.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // Records are newest first: the 30.00 income, then the 100.00 starting entry.
        assertEquals(listOf("商品收入 +30.00", "初始余额 +100.00"), (0..1).map { i ->
            records.row(i).let { it.findViewById<TextView>(R.id.mall_wallet_tv).text.toString() + " " + it.findViewById<TextView>(R.id.mall_wallet_tv2).text }
        })
        wallet.findViewById<View>(R.id.mall_tv_ti).performClick()
        val cash = next<CashUi>(wallet)
        // The hint shows the minimum once it has loaded. Only after that is the 9.99 amount
        // refused locally, with no wait.
        waitUntil { cash.findViewById<EditText>(R.id.et_payAmt).hint == "最低提现10.00元" }
        cash.withdraw("9.99")
        assertEquals("最低提现10.00元", latestToast())
        // 130.01 is one cent over the balance. It is refused by the server, which is why the toast
        // is awaited.
        cash.withdraw("130.01")
        waitUntil { latestToast() == "余额不足" }
        // The "all" button fills in the whole balance, so the successful withdrawal leaves 0.00.
        cash.findViewById<View>(R.id.All_withdrawals).performClick()
        cash.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { cash.isFinishing }
        assertEquals("提现成功", latestToast())
        assertEquals("0.00", seller.balance())
    }
}

/** On the plain stand-in, where wallets start empty. */
@RunWith(RobolectricTestRunner::class)
class EmptyWalletTest {

    /**
     * Without the FundedServer rule, the account starts at 0.00 and the records list shows its
     * empty text.
     */
    @Test
    fun showsTheEmptyViewAndRefusesAWithdrawalSentBeforeTheMinimumIsKnown() {
        val user = signIn(registerUser())
        val wallet = wallet("0.00")
        assertTrue(wallet.texts().contains("暂无数据"))
        wallet.findViewById<View>(R.id.mall_tv_ti).performClick()
        // Submits straight after opening, without waiting for the minimum hint. The 20 is refused
        // only for lack of balance, and the balance stays 0.00.
        next<CashUi>(wallet).withdraw("20")
        waitUntil { latestToast() == "余额不足" }
        assertEquals("0.00", user.balance())
    }

    /** An amount that is only a decimal point is refused like a missing amount. */
    @Test
    fun refusesAnAmountThatIsOnlyAPoint() {
        signIn(registerUser())
        val wallet = wallet("0.00")
        wallet.findViewById<View>(R.id.mall_tv_ti).performClick()
        // "." is refused locally with the same toast as an empty amount, with no wait.
        next<CashUi>(wallet).withdraw(".")
        assertEquals("请输入提现金额", latestToast())
    }
}
