/*
 * Shows one mall order fetched from the server and offers the actions its status allows: paying,
 * cancelling, confirming receipt, reviewing, or tracking delivery. The order id arrives as the
 * "GoodsId" intent extra. GetBuyInfo sends it to the order query and, on a valid reply, fills the
 * header, buttons and detail rows from the result. Cancel and receipt requests post a
 * DeliveryEvent on success. Because this screen stays registered on the default EventBus from
 * onCreate to onDestroy, orderEvent then calls GetBuyInfo again and the page redraws with the new
 * status.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.android.material.card.MaterialCardView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.BuyBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mall.ui.UserEvaluateUi
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * An Activity screen that should be opened through start, so the "GoodsId" extra is present; the
 * query and the receipt request both read that extra.
 */
class OrderDetailsUi : WhiteActionBarUI() {
    private var buyId: String? = null
    /**
     * Set in onCreate from the "GoodsId" extra, with an empty string when the extra is absent.
     */
    private var orderId: String? = null

    companion object {
        /**
         * Stores goodsId under the "GoodsId" key, and every request in this screen sends that
         * value as the order "id". A null goodsId still adds the key, so later reads of the extra
         * return null.
         */
        fun start(context: Context, goodsId: String? = null) {
            context.startActivity(Intent(context, OrderDetailsUi::class.java).apply {
                putExtra(
                    "GoodsId",
                    goodsId
                )
            })
        }
    }

    /**
     * Stays null until the first pay click; showPayDialog then creates it and reuses it for later
     * clicks.
     */
    private var payDialog: PayModeDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_details)
        setDayStatus()
        val contentView: LinearLayout = findViewById(R.id.contentView)
        // Kept hidden until GetBuyInfo gets a valid reply, so a failed load never shows the
        // unfilled layout.
        contentView.visibility = View.GONE
        titleHelper.showBack(true, R.mipmap.icon_back_white)
        titleHelper.showTitle(true, "订单详情")
        titleHelper.actionBarLine = false
        titleHelper.fullBar?.setBackgroundColor(Color.parseColor("#0bbe60"))
        titleHelper.tvTitle?.setTextColor(ContextCompat.getColor(this, R.color.c_ffffff))
        orderId = intent.getStringExtra("GoodsId") ?: ""

        // The first fetch starts before registration; the bus only matters for DeliveryEvent
        // posts, which come from button clicks after the page is filled.
        GetBuyInfo()
        EventBus.getDefault().register(this)
    }
    /**
     * Fetches the order by the "GoodsId" extra and rebuilds the page from the reply. It runs from
     * onCreate and again on each DeliveryEvent, so every step must work on a page already filled
     * by an earlier call.
     */
    private fun GetBuyInfo() {
        val hashMap = HashMap<String, Any?>().apply {
            put("id", intent.getStringExtra("GoodsId"))
        }
        // A GET-style query with a null body; the callback is requested on the main thread because
        // it changes views directly.
        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://www.orders.example:8090/wenda/api/appOrders/queryApiById", hashMap),
            null,
            { success, json ->
                val bean = JsonUtil.getBean(json, BuyBean::class.java)
                // All three must hold: the transport succeeded, the JSON parsed into BuyBean, and
                // httpCheck accepts it. Anything else goes to the error branch.
                if (success && bean != null && bean.httpCheck()) {
                    val contentView: LinearLayout = findViewById(R.id.contentView)
                    contentView.visibility = View.VISIBLE
                    // orderStatus is a string code handled as "-1" and "0" through "4". A null or
                    // any other code matches no branch, so the label and buttons keep their layout
                    // values, or the values from an earlier load.
                    var order = bean.result?.orderStatus
                    when (order) {
                        "-1" -> {
                            // Cancelled: hides the three shipping rows and both buttons.
                            findViewById<TextView>(R.id.order_state).text = "已取消"
                            findViewById<TextView>(R.id.order_details_tv3).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv4).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv5).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.btn1).visibility = View.GONE
                            findViewById<TextView>(R.id.btn2).visibility = View.GONE
                        }
                        "0" -> {
                            // Unpaid: btn1 pays and btn2 cancels.
                            findViewById<TextView>(R.id.order_state).text = "未支付"
                            findViewById<TextView>(R.id.order_details_tv3).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv4).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv5).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn1).text = "去支付"
                            findViewById<TextView>(R.id.btn2).text = "取消订单"
                            findViewById<TextView>(R.id.btn1).setOnClickListener {
                                // A goodsStatus of "0" blocks payment with a toast saying the
                                // goods are off the shelf. Any other value, null included, opens
                                // the pay dialog with the order id.
                                if(bean.result?.goodsStatus=="0"){
                                    showToast("商品已下架")
                                }else{
                                    showPayDialog(
                                        bean.result?.id
                                    )
                                }

                            }
                            findViewById<TextView>(R.id.btn2).setOnClickListener {
                                val hashMap = HashMap<String, Any?>().apply {
                                    // The !! throws when no user is logged in or the token is
                                    // null, before any request is sent.
                                    put("token", MyApplication.loginData?.token!!)
                                    // A null order id is sent as an empty string.
                                    put("id", bean.result?.id ?: "")
                                }
                                dialogJsonHttp(
                                    true,
                                    HttpConfig.createUrl("http://www.orders.example:8090/wenda/api/appOrders/cancel", hashMap),
                                    JsonObject(),
                                    { success, json ->
                                        val bean = JsonUtil.getBean(json, BaseBean::class.java)
                                        // On success this only posts an event; the page refresh
                                        // comes from orderEvent reloading the order, not from
                                        // editing views here.
                                        if (success && bean != null && bean.httpCheck()) {
                                            EventBus.getDefault()
                                                .post(DeliveryEvent())
                                        } else {
                                            showError(
                                                json,
                                                bean
                                            )
                                        }
                                    }
                                )
                            }
                        }
                        "2" -> {
                            // This branch and branch "1" set the same label and buttons: btn1
                            // hidden, and btn2 cancelling with the same request as in the unpaid
                            // branch.
                            findViewById<TextView>(R.id.order_state).text = "待发货"
                            findViewById<TextView>(R.id.order_details_tv3).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv4).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv5).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.btn1).visibility = View.GONE
                            findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn2).text = "取消订单"
                            findViewById<TextView>(R.id.btn2).setOnClickListener {
                                val hashMap = HashMap<String, Any?>().apply {
                                    put("token", MyApplication.loginData?.token!!)
                                    put("id", bean.result?.id ?: "")
                                }
                                dialogJsonHttp(
                                    true,
                                    HttpConfig.createUrl("http://www.orders.example:8090/wenda/api/appOrders/cancel", hashMap),
                                    JsonObject(),
                                    { success, json ->
                                        val bean = JsonUtil.getBean(json, BaseBean::class.java)
                                        if (success && bean != null && bean.httpCheck()) {
                                            EventBus.getDefault().post(DeliveryEvent())
                                        } else {
                                            showError(
                                                json,
                                                bean
                                            )
                                        }
                                    }
                                )
                            }
                        }
                        "1" -> {
                            findViewById<TextView>(R.id.order_state).text = "待发货"
                            findViewById<TextView>(R.id.order_details_tv3).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv4).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.order_details_tv5).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.btn1).visibility = View.GONE
                            findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn2).text = "取消订单"
                            findViewById<TextView>(R.id.btn2).setOnClickListener {
                                val hashMap = HashMap<String, Any?>().apply {
                                    put("token", MyApplication.loginData?.token!!)
                                    put("id", bean.result?.id ?: "")
                                }
                                dialogJsonHttp(
                                    true,
                                    HttpConfig.createUrl("http://www.orders.example:8090/wenda/api/appOrders/cancel", hashMap),
                                    JsonObject(),
                                    { success, json ->
                                        val bean = JsonUtil.getBean(json, BaseBean::class.java)
                                        if (success && bean != null && bean.httpCheck()) {
                                            EventBus.getDefault()
                                                .post(DeliveryEvent())
                                        } else {
                                            showError(
                                                json,
                                                bean
                                            )
                                        }
                                    }
                                )
                            }
                        }
                        "3" -> {
                            // Awaiting receipt: btn1 confirms receipt through GoodsReceipt, and
                            // btn2 opens logistics tracking unless hadVirtual is "1". The shipping
                            // rows are not touched here; the checks after the when decide them.
                            findViewById<TextView>(R.id.order_state).text = "待收货"
                            if(bean.result?.hadVirtual=="1"){
                                findViewById<TextView>(R.id.btn2).visibility = View.GONE
                            }else{
                                findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.btn1).text = "确认收货"
                            findViewById<TextView>(R.id.btn1).setOnClickListener {
                                GoodsReceipt()
                            }
                            findViewById<TextView>(R.id.btn2).setOnClickListener {
                                // Passes the tracking number, then the courier name; either may be
                                // null.
                                LogisticsUi.start(
                                    this,
                                    bean.result?.logisticsNo,
                                    bean.result?.logisticsName
                                )
                            }
                        }
                        "4" -> {
                            // Completed: btn1 leads to the review screen only while hadComment is
                            // "0", and btn2 follows the same hadVirtual rule as in status "3".
                            findViewById<TextView>(R.id.order_state).text = "已完成"
                            findViewById<TextView>(R.id.btn1).text = "去评价"
                            if(bean.result?.hadComment=="0")
                                findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
                            else
                                findViewById<TextView>(R.id.btn1).visibility = View.GONE
                            if(bean.result?.hadVirtual=="1"){
                                findViewById<TextView>(R.id.btn2).visibility = View.GONE
                            }else{
                                findViewById<TextView>(R.id.btn2).visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.btn1).setOnClickListener {
                                // Passes both goodsId and the whole result object to the review
                                // screen.
                                UserEvaluateUi.start(this, bean.result?.goodsId, bean.result)
                            }
                            findViewById<TextView>(R.id.btn2).setOnClickListener {
                                LogisticsUi.start(
                                    this,
                                    bean.result?.logisticsNo,
                                    bean.result?.logisticsName
                                )
                            }

                        }

                    }
                    // The fields from here on are filled for every status. String templates render
                    // a null field as the text "null", so a missing phone shows as null.
                    findViewById<TextView>(R.id.order_name).text =
                        "${bean.result?.nickName}"
                    findViewById<TextView>(R.id.tv_phone).text =
                        "${bean.result?.phone}"
                    // The parts are joined with no separator: province "A", city "B", area "C" and
                    // addr "D" give "ABCD".
                    findViewById<TextView>(R.id.tvAddress).text =
                        "${bean.result?.province}${bean.result?.city}${bean.result?.area}${bean.result?.addr}"
                    findViewById<TextView>(R.id.goodsTitle).text =
                        "${bean.result?.goodsTitle}"
                    // When hadVirtual is "1" the CardView1 card is hidden, and nothing in this
                    // screen shows it again.
                    if (bean.result?.hadVirtual == "1")
                        findViewById<MaterialCardView>(R.id.CardView1).visibility =
                            View.GONE
                    // The five rows carry order number, creation time, shipping time, courier and
                    // tracking number.
                    findViewById<TextView>(R.id.order_details_tv1).text =
                        "订单编号    ${bean.result?.outTradeNo}"
                    findViewById<TextView>(R.id.order_details_tv2).text =
                        "创建时间    ${bean.result?.createTime}"

                    findViewById<TextView>(R.id.order_details_tv3).text =
                        "发货时间    ${bean.result?.deliveryTime}"

                    findViewById<TextView>(R.id.order_details_tv4).text =
                        "快递公司    ${bean.result?.logisticsName}"

                    findViewById<TextView>(R.id.order_details_tv5).text =
                        "物流单号    ${bean.result?.logisticsNo}"

                    // Assigned directly rather than through a template, so a null amount leaves
                    // the text empty.
                    findViewById<TextView>(R.id.orderAmt).text =
                        bean.result?.orderAmt
                    // These checks run after the status branches and can only hide rows. For
                    // example, status "3" with logisticsNo "" and logisticsName "X" hides tv5 but
                    // leaves tv4 visible. With hadVirtual "1", both rows are hidden whatever their
                    // values. No code here sets the rows visible again, so a row hidden by one
                    // load stays hidden after a refresh.
                    if (bean.result?.logisticsNo.isNullOrEmpty())
                        findViewById<TextView>(R.id.order_details_tv5).visibility =
                            View.GONE
                    if (bean.result?.hadVirtual == "1")
                        findViewById<TextView>(R.id.order_details_tv5).visibility =
                            View.GONE
                    if (bean.result?.logisticsName.isNullOrEmpty())
                        findViewById<TextView>(R.id.order_details_tv4).visibility =
                            View.GONE
                    if (bean.result?.hadVirtual == "1")
                        findViewById<TextView>(R.id.order_details_tv4).visibility =
                            View.GONE
                    // tv3 has no hadVirtual check. It is hidden only by an empty deliveryTime or
                    // by the status branches "-1" to "2".
                    if (bean.result?.deliveryTime.isNullOrEmpty())
                        findViewById<TextView>(R.id.order_details_tv3).visibility =
                            View.GONE
                    // Tapping the goods card opens the goods page by goodsId, not by the order id.
                    findViewById<MaterialCardView>(R.id.CardView2).setOnClickListener {
                        GoodsDetailsUI.start(this, bean.result?.goodsId)
                    }
                    // Loads mianUrl into order_goods_head with a corner radius of 5.
                    GlideUtil.loadRound(
                        this,
                        bean.result?.mianUrl,
                        findViewById(R.id.order_goods_head),
                        5f
                    )
                } else {
                    // Only the failure path closes the loading dialog explicitly before reporting
                    // the error.
                    closeLoadingDialog()
                    showError(json, bean)
                }
            },
            isCallbackInMainThread = true
        )
    }

    /**
     * Confirms receipt of the order named by the "GoodsId" extra; within this screen only btn1 in
     * status "3" calls it. On success it toasts the server message and posts DeliveryEvent, which
     * reloads the page through orderEvent.
     */
    fun GoodsReceipt() {
        val hashMap = HashMap<String, Any?>().apply {
            put("token", MyApplication.loginData?.token!!)
            // The id comes from the intent extra, not from the loaded result, so the two match
            // only because the query used the same extra.
            put("id", intent.getStringExtra("GoodsId"))
        }
        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://www.orders.example:8090/wenda/api/appOrders/receipt", hashMap),
            JsonObject(),
            { success, json ->
                val bean = JsonUtil.getBean(json, BaseBean::class.java)
                // Same three-part acceptance test as the order query; on failure showError
                // receives the raw JSON and the possibly null bean.
                if (success && bean != null && bean.httpCheck()) {
                    showToast(bean.getMessage())
                    EventBus.getDefault()
                        .post(DeliveryEvent())
                } else {
                    showError(
                        json,
                        bean
                    )
                }
            }
        )
    }

    /**
     * Uses EventBus's default thread mode, so the reload runs on whichever thread posted the
     * event.
     */
    @Subscribe
    fun orderEvent(event: DeliveryEvent) {
        GetBuyInfo()
    }

    /**
     * Carries no data; its arrival alone signals that the order changed and must be reloaded.
     */
    class DeliveryEvent

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate. Without it, the bus would keep a reference to the
        // destroyed Activity and keep delivering events to it.
        EventBus.getDefault().unregister(this)
    }
    /**
     * Keeps one PayModeDialog for the life of the screen. Each call shows it again with the given
     * payment id, which is null by default.
     */
    fun showPayDialog(paymentId: String? = null) {
        if (payDialog == null) {
            payDialog = PayModeDialog(this)
        }
        payDialog?.show(paymentId)
    }
}
