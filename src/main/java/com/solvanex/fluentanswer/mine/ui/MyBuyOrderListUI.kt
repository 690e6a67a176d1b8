/*
 * Shows a paged list of the logged-in user's orders, filtered by tabs, and loads it from the
 * appOrders buyList endpoint or, with the Seller extra, from sellList. A tab change, a
 * pull-to-refresh or a load-more all go through loadOrderList. That method builds the query map
 * and fills whichever adapter is attached. For buy rows, a menu action asks for confirmation, may
 * post cancel or receipt to the server, and then edits or drops the row. EventBus payment,
 * delivery and order events reload the list from the top with the current tab's filter.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.bean.BaseBean
import com.base.library.config.divider.LinearDecoration
import com.base.library.dialog.MessageDialog
import com.base.library.getError
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.BuyBean
import com.solvanex.fluentanswer.bean.BuyListBean
import com.solvanex.fluentanswer.bean.SellListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.adapter.OrderListAdapter
import com.solvanex.fluentanswer.mall.adapter.OrderSellListAdapter
import com.solvanex.fluentanswer.mall.bean.OrderStatus
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.enum_.OrderMenu
import com.solvanex.fluentanswer.mall.event.OrderEvent
import com.solvanex.fluentanswer.mall.ui.UserEvaluateUi
import com.pay.PayEvent
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.mall_ui_order_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

class MyBuyOrderListUI : WhiteActionBarUI() {

    /**
     * Created on the first action that needs confirming and then reused; each use overwrites its
     * message and confirm listener.
     */
    private var messageDialog: MessageDialog? = null
    private var payDialog: PayModeDialog?=null
    private lateinit var adapter: OrderListAdapter
    // With "Seller" (MineFm's 我卖出的) the screen lists the orders of the user's goods.
    private val seller by lazy { intent.getBooleanExtra("Seller", false) }
    /**
     * Its row-menu callback ignores clicks, so menuClick and the result handlers only ever work on
     * rows of adapter.
     */
    private val sellAdapter = OrderSellListAdapter(this) { _, _ -> }



    /**
     * Tab positions index this list, and onTabSelected maps positions 1 to 3 to deliverStatus "0",
     * "1" and "2", so reordering here means changing that mapping too.
     */
    private val tabs = mutableListOf(OrderStatus.ALL, OrderStatus.Paid,
            OrderStatus.UnReceive, OrderStatus.UnEvaluate)

    /**
     * The current tab's filter, reused by pull-to-refresh and load-more; null sends no
     * deliverStatus parameter.
     */
    private var tabDeliverStatus: String? = null
    /**
     * Read in the confirm callback to decide whether a changed row is edited in place or removed.
     */
    private var orderType: OrderStatus = OrderStatus.ALL

    companion object {
        fun start(context: Context, seller: Boolean = false) {
            context.startActivity(Intent(context, MyBuyOrderListUI::class.java).putExtra("Seller", seller))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mall_ui_order_list)
        setNightStatus()
        titleHelper.apply {
            showBack(true, 0)
            showTitle(true, "\u8ba2\u5355\u7ba1\u7406")
            setActionBarLine(true)
        }
        // Its callbacks do nothing; loading and text sizing come from the listener added after the
        // tabs.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
            }
        })
        tabs.forEach {
            val tabItem = tabLayout.newTab().setCustomView(R.layout.mall_item_order_tab)
            tabItem.customView?.run {
                findViewById<TextView>(R.id.tv_tab)?.text = it.statusName
            }
            tabLayout.addTab(tabItem)
        }
        // The loading listener is not attached yet, so this selection starts no request; the first
        // page comes from pullRefreshing at the end of onCreate.
        tabLayout.getTabAt(0)?.select()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.findViewById<TextView>(R.id.tv_tab)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                orderType = tabs[tab.position]
                when(tab.position){
                    0 ->{
                        // Each case passes its filter directly with isReset true, which cancels
                        // pending requests and clears both adapters; the field is set afterwards
                        // for later pulls. For example, tab 2 loads page 1 with deliverStatus "1".
                        loadOrderList(true,true,1)
                        tabDeliverStatus = null
                    }
                    1 -> {
                        loadOrderList(true,true,1,"0")
                         tabDeliverStatus = "0"

                    }
                    2 -> {
                        loadOrderList(true,true,1,"1")
                         tabDeliverStatus = "1"

                    }
                    3 -> {
                        loadOrderList(true,true,1,"2")
                         tabDeliverStatus = "2"

                    }
                }
                // Sizes are pixel values read from dimens: sp15 for the selected tab, sp14 once it
                // is unselected.
                tab.customView?.findViewById<TextView>(R.id.tv_tab)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
            }
        })

        adapter = OrderListAdapter(this, ::menuClick)
        pullView.run {
            swipeRecyclerView.run {
                layoutManager = LinearLayoutManager(this@MyBuyOrderListUI)
                // 10 dp serves as the top and bottom border of the list and as the gap between
                // rows.
                val decorationPX = DisplayUtil.dp2px(10f)
                addItemDecoration(LinearDecoration(this@MyBuyOrderListUI).setBorder(0, decorationPX, 0, decorationPX).setDivider(decorationPX))
            }
            val emptyView = LayoutInflater.from(this@MyBuyOrderListUI)
                    .inflate(R.layout.layout_empty, pullView, false)
            emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "\u6682\u65e0\u8ba2\u5355"
            // Only the adapter that matches seller is attached, although loadOrderList clears
            // both.
            setAdapter(if (seller) sellAdapter else this@MyBuyOrderListUI.adapter, emptyView)
        }

        // Paired with the unregister in onDestroy, so the @Subscribe methods only reach a live
        // screen.
        EventBus.getDefault().register(this)
        pullView.run {
            setPullEnable(true, true)
            setPullListener(object : PullRecyclerView.PullListener {
                override fun onLoadData(isRefresh: Boolean, page: Int) {
                    // isReset is false, so existing rows stay until the response replaces or
                    // extends them; tabDeliverStatus keeps the active tab's filter.
                    loadOrderList(false, isRefresh, page,tabDeliverStatus)
                }
            })
        }
        // Starts the first load through onLoadData as a refresh.
        pullView.pullRefreshing(true)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * One PayModeDialog is created lazily and reused for every payment id.
     */
    private fun showPayDialog(paymentId: String) {
        if (payDialog==null){
            payDialog= PayModeDialog(this)

        }
        payDialog?.show(paymentId)
    }
    private fun menuClick(position: Int, menu: OrderMenu) {
        if (OrderMenu.toPay == menu){
        }else{
            // Text for the confirm dialog; the UnEvaluate text is computed but never shown,
            // because that case opens the evaluation screen instead.
            val message = when (menu) {
                OrderMenu.Cancel -> "\u53d6\u6d88\u8ba2\u5355"
                OrderMenu.Delete -> "\u5220\u9664\u8ba2\u5355"
                OrderMenu.Received -> "\u786e\u8ba4\u6536\u8d27"
                OrderMenu.UnEvaluate -> "\u53bb\u8bc4\u4ef7"
                else -> getString(R.string.mall_ui_order_list_delete_message)
            }
                if (menu==OrderMenu.UnEvaluate){
                    // Copies fields of the clicked row into a new Buy for the evaluation screen;
                    // goodsId!! throws if the row or its goodsId is null.
                    var buy= BuyBean.Buy()
                    buy.mianUrl=adapter.getItem(position)?.mianUrl
                    buy.hadComment=adapter.getItem(position)?.hadComment
                    buy.goodsTitle=adapter.getItem(position)?.goodsTitle
                    buy.orderAmt=adapter.getItem(position)?.orderAmt
                    buy.id=adapter.getItem(position)?.id
                    UserEvaluateUi.start(this@MyBuyOrderListUI,adapter.getItem(position)?.goodsId!!,buy)
                }
                else{
                    if (messageDialog == null) {
                        messageDialog = MessageDialog(this)
                    }
                    messageDialog!!.setMessage(message)
                    messageDialog!!.setConfirmClick(View.OnClickListener {
                        // The list changes only after postMenu calls back, which for cancel and
                        // receipt means after a successful server reply.
                        postMenu(position, menu) {
                            // The "all" tab keeps changed orders in the list; filtered tabs drop them
                            if (orderType == OrderStatus.ALL) {
                                allResultHandler(position, menu)
                            } else {
                                otherResultHandler(position, menu)
                            }
                        }
                    })
                    messageDialog!!.show()
                }

        }
    }

    // Cancel and receipt go to the server (appOrders/cancel, appOrders/receipt) before the list changes.
    private fun postMenu(position: Int, menu: OrderMenu, done: () -> Unit) {
        // Delete and any other menu skip the request and run done at once; because done returns
        // Unit, `return done()` fits this Unit function.
        val path = when (menu) { OrderMenu.Cancel -> "cancel"; OrderMenu.Received -> "receipt"; else -> return done() }
        // Both !! throw when there is no login data or the row or its id is missing.
        val map = hashMapOf<String, Any>("token" to MyApplication.getLoginData()?.token!!, "id" to adapter.getItem(position)?.id!!)
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appOrders/$path", map), JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            // done runs only when the transport succeeded, the body parsed as BaseBean and
            // httpCheck passed; otherwise the error is shown and the row stays as it was.
            if (success && bean != null && bean.httpCheck()) done() else showError(result, bean)
        })
    }

    /**
     * On the all tab, cancelled and received orders stay visible: their orderStatus is rewritten
     * locally, without a reload, and every row is rebound.
     */
    private fun allResultHandler(position: Int, menu: OrderMenu) {
        when (menu) {
            OrderMenu.Delete -> {
                adapter.remove(position)
            }
            OrderMenu.Cancel -> {
                adapter.getItem(position)?.run {
                    orderStatus = "-1"
                }
                adapter.notifyDataSetChanged()
            }
            OrderMenu.Received -> {
                adapter.getItem(position)?.run {
                    orderStatus = "4"
                }
                adapter.notifyDataSetChanged()
            }
            else -> {
            }
        }
    }

    /**
     * On a filtered tab, each of the three actions removes the row.
     */
    private fun otherResultHandler(position: Int, menu: OrderMenu) {
        when (menu) {
            OrderMenu.Delete -> {
                adapter.remove(position)
            }
            OrderMenu.Cancel -> {
                adapter.remove(position)
            }
            OrderMenu.Received -> {
                adapter.remove(position)
            }
            else -> {
            }
        }
    }
    /**
     * isReset clears the screen for a new tab; isRefresh decides whether the response replaces the
     * rows or is appended to them.
     */
    private fun loadOrderList(isReset:Boolean,isRefresh:Boolean,page:Int=1,deliverStatus:String?=null){
        if (isReset){
            // Cancels requests tagged with this screen, so a late page from the previous tab
            // cannot land in the new one.
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
            sellAdapter.resetNotify(null)
        }
        val map=HashMap<String,Any>()
        map["pageNo"]=page.toString()
        // Fixed page size of 10; pageNo comes from the caller or the pull view.
        map["pageSize"]=10.toString()
        // Needs login data; the !! throws if there is none.
        map["token"]=MyApplication.getLoginData()?.token!!
        // Left out for the all tab, where the filter is null.
        deliverStatus?.let { map["deliverStatus"]= it}
        // Seller mode sends the same map to sellList and returns before the buyList request.
        if (seller) return loadSellList(isRefresh, map)
        jsonHttp(HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appOrders/buyList",map),null, { isSuccess: Boolean, response: String ->
            val resultBean = JsonUtil.getBean<BuyListBean>(response, BuyListBean::class.java)
            // For example, a refresh of page 1 whose result has hasNext false calls
            // loadFinish(true, false) and replaces the rows, while a later page is appended with
            // addNotify.
            if (isSuccess && resultBean != null && resultBean.httpCheck() && resultBean.result != null) {
                pullView.loadFinish(isRefresh, resultBean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(resultBean.result!!.records)
                } else {
                    adapter.addNotify(resultBean.result!!.records)
                }
            } else {
                val error = this.getError(response, resultBean)
                // A failed load-more only resets the pull state; the toast is shown only for
                // refreshes.
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showToast(error)
                }
            }
        })
    }
    /**
     * Mirrors the buy branch of loadOrderList but parses SellListBean and fills sellAdapter.
     */
    private fun loadSellList(isRefresh: Boolean, map: HashMap<String, Any>) {
        jsonHttp(HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appOrders/sellList", map), null) { isSuccess, response ->
            val resultBean = JsonUtil.getBean(response, SellListBean::class.java)
            if (isSuccess && resultBean != null && resultBean.httpCheck() && resultBean.result != null) {
                pullView.loadFinish(isRefresh, resultBean.result!!.hasNext())
                if (isRefresh) sellAdapter.resetNotify(resultBean.result!!.records) else sellAdapter.addNotify(resultBean.result!!.records)
            } else {
                pullView.loadError(isRefresh)
                if (isRefresh) showToast(getError(response, resultBean))
            }
        }
    }
    // A payment started from this list (PayModeDialog through PayManager) ends here.
    @Subscribe
    fun payEvent(event: PayEvent) {
        // A successful payment reloads from the top with the current filter; a failure shows the
        // message and keeps the list.
        if (event.success) pullView.pullRefreshing(true) else showToast(event.failureMsg)
    }
    @Subscribe
    fun orderEvent(event: OrderDetailsUi.DeliveryEvent) {
        // Any delivery event from the order details screen triggers the same refresh as a pull.
        pullView.pullRefreshing(true)
    }
    // Posted when the seller ships an order (OrderSellListAdapter, DeliveryDialog, SellOrderDetailsUi).
    @Subscribe
    fun sellOrderEvent(event: OrderEvent) {
        pullView.pullRefreshing(true)
    }

}
