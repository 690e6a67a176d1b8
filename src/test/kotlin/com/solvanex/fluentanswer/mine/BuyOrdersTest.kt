/*
 * Drives the buyer's and seller's order screens under Robolectric against the FundedServer rule,
 * checking what the list, detail, review, logistics and shipping screens show and what the server
 * records afterwards. Each test first places and advances orders through direct server calls
 * (order, ship, appOrders/receipt), and only then signs in and opens a screen, so the first page
 * it loads already holds every order. The row helpers read views by id inside RecyclerView rows.
 * The dialog helpers take whatever dialog was shown last, so each must run right after the click
 * that opened it.
 */
package com.solvanex.fluentanswer.mine

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.library.dialog.MessageDialog
import com.google.android.material.tabs.TabLayout
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.dialog.DeliveryDialog
import com.solvanex.fluentanswer.dialog.ExpressListDialog
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.ui.UserEvaluateUi
import com.solvanex.fluentanswer.mine.ui.LogisticsUi
import com.solvanex.fluentanswer.mine.ui.MyBuyOrderListUI
import com.solvanex.fluentanswer.mine.ui.OrderDetailsUi
import com.solvanex.fluentanswer.mine.ui.SellOrderDetailsUi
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

@RunWith(RobolectricTestRunner::class)
class BuyOrdersTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own rule and, through
     * the lazy users below, its own seller and buyer.
     */
    @get:Rule
    val server = FundedServer()

    /**
     * Lazy, so the account is registered only on first use, which is inside a test body after the
     * rule has started.
     */
    private val seller by lazy { registerUser("卖家") }
    /**
     * The pay password is set once here. Every order placed with paidWith = "135790" depends on
     * it.
     */
    private val buyer by lazy { registerUser("买家").also { it.setPayPassword("135790") } }

    /**
     * Ships as the seller with a fixed courier name and a tracking number made of "SF" plus the
     * order id. tracksTheParcelOfAShippedOrder checks that prefix and that name.
     */
    private fun ship(order: String) = seller.call("appOrders/delivery", "id" to order, "logisticsName" to "顺丰速运", "logisticsNo" to "SF$order")

    /** MineFm's 我买到的 (or 我卖出的 with [seller]) once its first page is in. */
    private fun orderList(user: TestUser, rows: Int, seller: Boolean = false): MyBuyOrderListUI {
        // Sign-in must come before launch so the screen loads this user's orders.
        signIn(user)
        // The "Seller" extra switches the same activity between the buyer's list (false) and the
        // seller's list (true).
        val ui = launch<MyBuyOrderListUI>(Intent(RuntimeEnvironment.getApplication(), MyBuyOrderListUI::class.java).putExtra("Seller", seller))
        // Waits for an exact count, so rows must equal the number of orders the test created for
        // this user.
        waitUntil { ui.list.adapter?.itemCount == rows }
        return ui
    }

    /**
     * The pull-to-refresh view wraps the RecyclerView that actually holds the rows.
     */
    private val MyBuyOrderListUI.list: RecyclerView get() = findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView

    /** A row as the buyer sees it: its status and the buttons it shows. */
    private fun MyBuyOrderListUI.row(i: Int) = list.row(i).let { row ->
        (listOf(R.id.tvHint) + listOf(R.id.look, R.id.btn1, R.id.btn4).filter { row.findViewById<View>(it).visibility == View.VISIBLE })
            .joinToString("/") { row.findViewById<TextView>(it).text }
    }

    /**
     * Clicks the button with the given id inside row i, whether or not that button is visible.
     */
    private fun MyBuyOrderListUI.click(i: Int, button: Int) = list.row(i).findViewById<View>(button).performClick()

    /**
     * Casts the latest dialog to MessageDialog, so it throws if the last click opened some other
     * kind of dialog.
     */
    private fun confirmDialog() = (ShadowDialog.getLatestDialog() as MessageDialog).findViewById<View>(com.base.library.R.id.base_btnConfirm).performClick()

    /**
     * Returns null for a view that is not VISIBLE, so expected lists use null for a hidden button.
     */
    private fun visibleText(ui: OrderDetailsUi, id: Int) = ui.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    @Test
    fun listsPurchaseOrdersByTabWithTheButtonsOfEachStatus() {
        // goodsType "1" makes the course virtual. Its shipped row shows no logistics button,
        // unlike the book's.
        val book = seller.publish("10.00")
        val course = seller.publish("5.00", goodsType = "1", title = "网课")
        // Five orders in five states: unpaid, paid, shipped book, shipped course, and received.
        // Rows list them newest first, which is why the received order is expected at row 0.
        buyer.order(book)
        buyer.order(book, paidWith = "135790")
        ship(buyer.order(book, paidWith = "135790"))
        ship(buyer.order(course, paidWith = "135790"))
        buyer.order(book, paidWith = "135790").also { ship(it); buyer.call("appOrders/receipt", "id" to it) }
        val ui = orderList(buyer, 5)
        assertEquals(listOf("已完成/查看物流/去评价", "待收货/确认收货", "待收货/查看物流/确认收货", "待发货/取消订单", "未支付/取消订单/立即付款"),
            (0 until 5).map { ui.row(it) })
        val tabs = ui.findViewById<TabLayout>(R.id.tabLayout)
        // Tab 1 holds the one paid order, tab 2 the two shipped orders, and tab 3 the one received
        // order. After the loop the list is on tab 3, so row 0 is the completed order.
        for ((tab, rows) in listOf(1 to 1, 2 to 2, 3 to 1)) {
            tabs.getTabAt(tab)!!.select()
            waitUntil { ui.list.adapter?.itemCount == rows }
        }
        assertEquals("已完成/查看物流/去评价", ui.row(0))
    }

    @Test
    fun rowButtonsCancelPayAndConfirmReceiptOnTheServer() {
        val book = seller.publish("10.00")
        val unpaid = buyer.order(book)
        val shipped = buyer.order(book, paidWith = "135790").also { ship(it) }
        val ui = orderList(buyer, 2)
        // Rows are newest first, so row 1 is the unpaid order and btn4 is its pay button.
        ui.click(1, R.id.btn4)
        (ShadowDialog.getLatestDialog() as PayModeDialog).run {
            // The AliPay payment ends in a failure toast here, so the order stays unpaid and the
            // cancel below still applies.
            findViewById<View>(R.id.btnAliPay).performClick()
            findViewById<View>(R.id.btnPay).performClick()
        }
        waitUntil { latestToast() == "支付失败" }
        ui.click(1, R.id.btn1)
        confirmDialog()
        // Waits on the server status. The test expects "-1" for a cancelled order.
        waitUntil { buyer.orderStatus(unpaid) == "-1" }
        // Lets the list's reload finish before the row is read.
        awaitLoading()
        assertEquals("已取消", ui.row(1))
        ui.click(0, R.id.btn1)
        confirmDialog()
        waitUntil { ui.row(0) == "已完成/查看物流/去评价" }
        // "4" is the status the test expects after receipt. 90.00 matches a 100.00 starting
        // balance less the one 10.00 order that was paid; the failed AliPay attempt took nothing.
        assertEquals("4", buyer.orderStatus(shipped))
        assertEquals("90.00", buyer.balance())
    }

    @Test
    fun reviewsAReceivedOrderAtThePriceItWasBoughtFor() {
        val book = seller.publish("10.00")
        val order = buyer.order(book, paidWith = "135790").also { ship(it); buyer.call("appOrders/receipt", "id" to it) }
        // The price is raised to 12.00 after the purchase, so the review screen must show the
        // 10.00 actually paid.
        seller.call("appGoods/edit", "id" to book, "typeId" to "1", "goodsTitle" to "旧书一本", "goodsPrice" to "12.00", "goodsNum" to "5")
        val ui = orderList(buyer, 1)
        ui.click(0, R.id.btn1)
        val review = next<UserEvaluateUi>(ui)
        assertEquals("￥10.00", review.findViewById<TextView>(R.id.goods_price).text.toString())
        review.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting with empty content is refused at once with a toast, before any request.
        assertEquals("请输入评价", latestToast())
        review.findViewById<EditText>(R.id.et_content).setText("包装很好")
        review.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { review.isFinishing }
        assertEquals("评价成功", latestToast())
        // Once reviewed, the row's review button disappears and only the logistics button is left.
        waitUntil { ui.row(0) == "已完成/查看物流" }
        // The server marks the order with hadComment "1".
        assertEquals("1", buyer.call("appOrders/queryApiById", "id" to order)["result"].asJsonObject["hadComment"].asString)
    }

    @Test
    fun orderDetailsOfferWhatEachStatusAllows() {
        val book = seller.publish("10.00")
        val course = seller.publish("5.00", goodsType = "1", title = "网课")
        buyer.order(book)
        ship(buyer.order(course, paidWith = "135790"))
        ship(buyer.order(book, paidWith = "135790"))
        // Newest first: row 0 is the shipped book, row 1 the shipped course, and row 2 the unpaid
        // book.
        val list = orderList(buyer, 3)
        // Opens row i's details and waits until contentView is visible, which the test treats as
        // the details having loaded.
        fun details(i: Int) = list.list.row(i).performClick().let { next<OrderDetailsUi>(list) }.also { d ->
            waitUntil { d.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        }
        val physical = details(0)
        assertEquals("王五", visibleText(physical, R.id.order_name))
        assertEquals(listOf("待收货", "确认收货", "查看物流"), listOf(R.id.order_state, R.id.btn1, R.id.btn2).map { visibleText(physical, it) })
        physical.findViewById<View>(R.id.btn2).performClick()
        // The logistics screen is only checked as the next started intent; it is not launched.
        assertEquals(LogisticsUi::class.java.name, shadowOf(physical).nextStartedActivity.component!!.className)
        physical.findViewById<View>(R.id.btn1).performClick()
        waitUntil { visibleText(physical, R.id.order_state) == "已完成" }
        assertEquals("去评价", visibleText(physical, R.id.btn1))
        val virtual = details(1)
        // The virtual order has no logistics button, so btn2 is hidden before and after receipt.
        assertEquals(listOf("待收货", "确认收货", null), listOf(R.id.order_state, R.id.btn1, R.id.btn2).map { visibleText(virtual, it) })
        virtual.findViewById<View>(R.id.btn1).performClick()
        waitUntil { visibleText(virtual, R.id.order_state) == "已完成" }
        assertEquals(null, visibleText(virtual, R.id.btn2))
        val unpaid = details(2)
        assertEquals(listOf("未支付", "去支付", "取消订单"), listOf(R.id.order_state, R.id.btn1, R.id.btn2).map { visibleText(unpaid, it) })
        unpaid.findViewById<View>(R.id.btn2).performClick()
        waitUntil { visibleText(unpaid, R.id.order_state) == "已取消" }
        // A cancelled order shows neither button.
        assertEquals(listOf(null, null), listOf(R.id.btn1, R.id.btn2).map { visibleText(unpaid, it) })
    }

    @Test
    fun tracksTheParcelOfAShippedOrder() {
        buyer.order(seller.publish("10.00"), paidWith = "135790").also { ship(it); buyer.call("appOrders/receipt", "id" to it) }
        val list = orderList(buyer, 1)
        list.click(0, R.id.look)
        val track = next<LogisticsUi>(list)
        val steps = track.findViewById<RecyclerView>(R.id.mall_logistics_rv)
        // The tracking list is expected to hold three steps, with the newest step (signed for)
        // first.
        waitUntil { steps.adapter?.itemCount == 3 }
        assertTrue(track.findViewById<TextView>(R.id.expressNo).text.startsWith("SF"))
        assertEquals("顺丰速运", track.findViewById<TextView>(R.id.expressName).text.toString())
        assertTrue(steps.row(0).findViewById<TextView>(R.id.mall_log_tv).text.startsWith("快件已签收"))
        // The connector line iv_line_2 is gone on the last step only, so the timeline ends there.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE), (0..2).map { steps.row(it).findViewById<View>(R.id.iv_line_2).visibility })
    }

    @Test
    fun sellerShipsPhysicalGoodsWithACourierAndVirtualGoodsAtOnce() {
        val book = buyer.order(seller.publish("10.00"), paidWith = "135790")
        // Two paid orders. The seller's list puts the newer one, the virtual course, at row 0.
        val course = buyer.order(seller.publish("5.00", goodsType = "1", title = "网课"), paidWith = "135790")
        val list = orderList(seller, 2, seller = true)
        // btn1 on the virtual row ships at once, with no courier dialog, and the server status
        // becomes "3".
        list.click(0, R.id.btn1)
        waitUntil { latestToast() == "发货成功" }
        assertEquals("3", buyer.orderStatus(course))
        list.list.row(1).performClick()
        val details = next<SellOrderDetailsUi>(list)
        waitUntil { details.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        assertEquals("收货人       王五", details.findViewById<TextView>(R.id.order_details_buy1).text.toString())
        details.findViewById<View>(R.id.btn1).performClick()
        val ship = ShadowDialog.getLatestDialog() as DeliveryDialog
        // Confirming before a courier is chosen is refused with a toast.
        ship.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("请选择快递公司", latestToast())
        // Clicking the name field opens a courier list dialog. Row 1 is picked, and its name is
        // what the server then stores.
        ship.findViewById<View>(R.id.et_name).performClick()
        val couriers = (ShadowDialog.getLatestDialog() as ExpressListDialog<*>).findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        waitUntil { (couriers.adapter?.itemCount ?: 0) > 0 }
        couriers.row(1).performClick()
        ship.findViewById<EditText>(R.id.et_number).setText("ZT10086")
        ship.findViewById<View>(R.id.btnConfirm).performClick()
        waitUntil { details.findViewById<TextView>(R.id.order_state).text == "待收货" }
        val order = buyer.call("appOrders/queryApiById", "id" to book)["result"].asJsonObject
        assertEquals(listOf("3", "中通快递", "ZT10086"), listOf("orderStatus", "logisticsName", "logisticsNo").map { order[it].asString })
    }
}
