/*
 * Shows one sell-side order and lets the seller trigger its delivery. The id passed to start
 * travels as the GoodsId extra and is sent as the id parameter of the order query. The parsed
 * SellBean result then fills the status label, buyer, goods, amount and logistics views. Pressing
 * btn1 either opens DeliveryDialog or calls GoodsDelivery, and a successful delivery posts an
 * OrderEvent on the default EventBus. The activity listens for that event between onCreate and
 * onDestroy and reloads the order each time, so the same screen re-renders in place.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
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
import com.solvanex.fluentanswer.bean.SellBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.DeliveryDialog
import com.solvanex.fluentanswer.mall.event.OrderEvent
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SellOrderDetailsUi : WhiteActionBarUI() {

    //订单id
    private var orderId: String? = null

    companion object {
        /**
         * Callers pass the id under the extra key GoodsId, and GetSellInfo reads that same key, so
         * both must change together; a null id is still put as a null extra.
         */
        fun start(context: Context, goodsId: String? = null) {
            val intent = Intent(context, SellOrderDetailsUi::class.java)
            intent.putExtra("GoodsId",goodsId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_sell_order_details)

        setDayStatus()

        getTitleHelper().showBack(true, R.mipmap.icon_back_white)
        getTitleHelper().showTitle(true, "订单详情")
        getTitleHelper().setActionBarLine(false)
        getTitleHelper().getFullBar()?.setBackgroundColor(Color.parseColor("#0bbe60"))
        getTitleHelper().getTvTitle()?.setTextColor(
            ContextCompat.getColor(
                this@SellOrderDetailsUi,
                R.color.c_ffffff
            )
        )

        // btn1 starts as the delivery action and btn2 is hidden for every order; the status switch
        // in GetSellInfo later hides btn1 for statuses 0, 3, 4 and -1.
        val btn1 = findViewById<TextView>(R.id.btn1)
        btn1.text = "去发货"
        val btn2 = findViewById<TextView>(R.id.btn2)
        btn2.visibility = View.GONE

        GetSellInfo()

        // Registration follows the first load; from here on every OrderEvent reloads this order
        // through orderEvent until onDestroy unregisters.
        EventBus.getDefault().register(this)
    }

    private fun GetSellInfo() {
        val view = findViewById<LinearLayout>(R.id.contentView)
        // The content container stays hidden until a response passes all checks, so a failed load
        // leaves the order content hidden.
        view.visibility = View.GONE

        val params = HashMap<String, Any?>()
        // Reads the extra written by start; the value goes out as the id parameter of the order
        // query.
        params["id"] = intent.getStringExtra("GoodsId")

        dialogJsonHttp(
            true,
            HttpConfig.createUrl(
                "http://api.server.example:8090/wenda/api/appOrders/querySellApiById",
                params
            ), null,
            { success, json ->
                val bean = JsonUtil.getBean(json, SellBean::class.java)

                // All three must hold: transport success, a parseable SellBean, and the bean's own
                // httpCheck; any failure falls to the error branch.
                if (success && bean != null && bean.httpCheck()) {
                    val view = findViewById<LinearLayout>(R.id.contentView)
                    view.visibility = View.VISIBLE

                    val btn1 = findViewById<TextView>(R.id.btn1)
                    // The listener captures this response's bean, so each reload replaces it with
                    // one bound to the fresh result. A hadVirtual of exactly "0" opens
                    // DeliveryDialog with the order id; any other value, null included, calls
                    // GoodsDelivery directly, which requires a non-null id.
                    btn1.setOnClickListener {

                        if (bean.result?.hadVirtual == "0") {
                            val dialog = DeliveryDialog(this, null, bean.result?.id)
                            dialog.show()
                        } else {
                            GoodsDelivery(bean.result?.id)
                        }
                    }

                    // Maps orderStatus to the label: 0 unpaid, 1 paid, 2 not shipped, 3 awaiting
                    // receipt, 4 completed, -1 cancelled. Only 1 and 2 leave btn1 as it was. A
                    // null or unlisted status matches no branch, so the label and row visibility
                    // stay as the layout or the previous load left them.
                    when (bean.result?.orderStatus) {
                        "0" -> {
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "未支付"
                            val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                            order_details_tv3.visibility = View.GONE
                            val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                            order_details_tv4.visibility = View.GONE
                            val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                            order_details_tv5.visibility = View.GONE
                            val btn1 = findViewById<TextView>(R.id.btn1)
                            btn1.visibility = View.GONE
                        }
                        "1" -> {
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "已支付"
                            val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                            order_details_tv3.visibility = View.GONE
                            val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                            order_details_tv4.visibility = View.GONE
                            val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                            order_details_tv5.visibility = View.GONE
                        }
                        "2" -> {
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "未发货"
                            val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                            order_details_tv3.visibility = View.GONE
                            val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                            order_details_tv4.visibility = View.GONE
                            val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                            order_details_tv5.visibility = View.GONE
                        }
                        "3" -> {
                            // Statuses 3 and 4 keep the delivery time, courier and tracking rows
                            // here; each is hidden further down only if its own field is empty.
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "待收货"
                            val btn1 = findViewById<TextView>(R.id.btn1)
                            btn1.visibility = View.GONE
                        }
                        "4" -> {
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "已完成"
                            val btn1 = findViewById<TextView>(R.id.btn1)
                            btn1.visibility = View.GONE
                        }
                        "-1" -> {
                            val order_state = findViewById<TextView>(R.id.order_state)
                            order_state.text = "已取消"
                            val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                            order_details_tv3.visibility = View.GONE
                            val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                            order_details_tv4.visibility = View.GONE
                            val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                            order_details_tv5.visibility = View.GONE

                            val btn1 = findViewById<TextView>(R.id.btn1)
                            btn1.visibility = View.GONE
                        }
                    }

                    // Only the exact value "1" hides the address row; "0", null or anything else
                    // shows it.
                    if (bean.result?.hadVirtual == "1") {
                        val order_details_buy3 = findViewById<TextView>(R.id.order_details_buy3)
                        order_details_buy3.visibility = View.GONE
                    } else {
                        val order_details_buy3 = findViewById<TextView>(R.id.order_details_buy3)
                        order_details_buy3.visibility = View.VISIBLE
                    }

                    if (bean.result?.phone.isNullOrEmpty()) {
                        val order_details_buy2 = findViewById<TextView>(R.id.order_details_buy2)
                        order_details_buy2.visibility = View.GONE
                    } else {
                        val order_details_buy2 = findViewById<TextView>(R.id.order_details_buy2)
                        order_details_buy2.visibility = View.VISIBLE
                    }

                    val order_details_buy1 = findViewById<TextView>(R.id.order_details_buy1)
                    // Kotlin string concatenation renders a null field as the text null, so a
                    // missing name, phone or address part shows that way instead of throwing.
                    order_details_buy1.text = "收货人       " + bean.result?.nickName
                    val order_details_buy2 = findViewById<TextView>(R.id.order_details_buy2)
                    order_details_buy2.text = "联系号码    " + bean.result?.phone
                    val order_details_buy3 = findViewById<TextView>(R.id.order_details_buy3)
                    // Province, city, area and addr are joined with no separator, e.g. parts A, B,
                    // C and D give 收货地址    ABCD.
                    order_details_buy3.text =
                        "收货地址    " + bean.result?.province + bean.result?.city + bean.result?.area + bean.result?.addr

                    val goodsTitle = findViewById<TextView>(R.id.goodsTitle)
                    goodsTitle.text = bean.result?.goodsTitle.toString()
                    val order_details_tv1 = findViewById<TextView>(R.id.order_details_tv1)
                    order_details_tv1.text = "订单编号    " + bean.result?.outTradeNo
                    val order_details_tv2 = findViewById<TextView>(R.id.order_details_tv2)
                    order_details_tv2.text = "创建时间    " + bean.result?.createTime
                    val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                    order_details_tv3.text = "发货时间    " + bean.result?.deliveryTime
                    val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                    order_details_tv4.text = "快递公司    " + bean.result?.logisticsName
                    val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                    order_details_tv5.text = "物流单号    " + bean.result?.logisticsNo

                    // These checks run after the status switch and only ever hide rows, never show
                    // them. A row hidden by status therefore stays hidden even when its field is
                    // filled: status 2 with a tracking number still hides tv5.
                    if (bean.result?.logisticsNo.isNullOrEmpty()) {
                        val order_details_tv5 = findViewById<TextView>(R.id.order_details_tv5)
                        order_details_tv5.visibility = View.GONE
                    }
                    if (bean.result?.logisticsName.isNullOrEmpty()) {
                        val order_details_tv4 = findViewById<TextView>(R.id.order_details_tv4)
                        order_details_tv4.visibility = View.GONE
                    }
                    if (bean.result?.deliveryTime.isNullOrEmpty()) {
                        val order_details_tv3 = findViewById<TextView>(R.id.order_details_tv3)
                        order_details_tv3.visibility = View.GONE
                    }

                    // Tapping the goods card opens GoodsDetailsUI with goodsId, a different field
                    // from the id used for delivery.
                    val cardView2 = findViewById<MaterialCardView>(R.id.CardView2)
                    cardView2.setOnClickListener {
                        GoodsDetailsUI.start(this,bean.result?.goodsId)
                    }

                    val orderAmt = findViewById<TextView>(R.id.orderAmt)
                    orderAmt.text = bean.result?.orderAmt
                    // Loads mianUrl into the goods image with a corner value of 5.
                    GlideUtil.loadRound(
                        this, bean.result?.mianUrl,
                        findViewById<ImageView>(R.id.order_goods_head), 5F
                    )

                } else {
                    // The failure path closes the loading dialog itself before showing the error,
                    // and the content view stays hidden from the start of this method.
                    closeLoadingDialog()
                    showError(json, bean)
                }
            }, true)
    }

    /**
     * Sends the login token and order id as URL parameters with an empty JSON body. Both values
     * pass through !!, so a missing login or a null id throws NullPointerException before any
     * request is made.
     */
    fun GoodsDelivery(orderId: String?) {
        val params = HashMap<String, Any?>()
        params["token"] = MyApplication.getLoginData()?.token!!
        params["id"] = orderId!!

        dialogJsonHttp(
            true,
            HttpConfig.createUrl(
                "http://api.server.example:8090/wenda/api/appOrders/delivery",
                params
            ), JsonObject(),
            { success, json ->
                val bean = JsonUtil.getBean(json, BaseBean::class.java)

                if (success && bean != null && bean.httpCheck()) {
                    showToast(bean.getMessage())
                    // Posting OrderEvent reaches every registered subscriber, including this
                    // activity, which reloads the order so the status and btn1 match the new
                    // state.
                    EventBus.getDefault().post(OrderEvent())
                } else {
                    showError(json, bean)
                }
            })
    }

    /**
     * Uses EventBus's default thread mode, so this runs on the posting thread. Each OrderEvent
     * reloads the whole order, whatever its sender.
     */
    @Subscribe
    fun orderEvent(event: OrderEvent) {
        GetSellInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so a destroyed activity no longer receives
        // OrderEvent or triggers reloads.
        EventBus.getDefault().unregister(this)
    }
}
