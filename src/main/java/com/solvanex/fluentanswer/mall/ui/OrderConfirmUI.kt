/*
 * Shows the order confirmation screen for the single goods item passed in the intent, then submits
 * the order and opens a payment dialog. On start it fetches the user's default address. The user
 * can pick another address through AddressListUI, and the choice comes back as an AddressEvent
 * over EventBus. Address fields, the goods id, the quantity and the token all collect in the
 * shared postmap, which Post sends as URL parameters. The order id from the response opens
 * PayModeDialog, and the later PayEvent either opens PaySuccessUi or shows a toast.
 * tvAddress.isSelected serves as the flag that says whether an address has been filled in.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AddressListUI
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.AddressDefaultsBean
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.bean.OrderBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.event.AddressEvent
import com.pay.PayEvent
import kotlinx.android.synthetic.main.ui_mall_order_confirm.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class OrderConfirmUI : WhiteActionBarUI() {

    companion object {
        /**
         * The goods object travels as a Serializable extra under the key "Goods" and is read back
         * with the same key in onCreate.
         */
        fun start(context: Context, goods: GoodsBean.Goods? = null) {
            val intent = Intent(context, OrderConfirmUI::class.java)
            intent.putExtra("Goods", goods)
            context.startActivity(intent)
        }
    }

    /**
     * The dialog is created on the first showPayDialog call and reused for later submissions.
     */
    private var payDialog: PayModeDialog? = null
    private var goods: GoodsBean.Goods? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_confirm)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "确认订单")
        titleHelper.setActionBarLine(true)
        goods = intent.getSerializableExtra("Goods") as GoodsBean.Goods?
        // 虚拟商品不需要收货地址
        if (goods?.goodsType == "1") order_address.visibility = View.GONE
        order_address.setOnClickListener {
            AddressListUI.start(this, AddressEvent(hashCode()))
        }

        goods_title.text = goods?.goodsTitle
        goods_price.text = goods?.goodsPrice
        total_price.text = goods?.goodsPrice
        // Prefixing an empty string means a null mianUrl is passed to Glide as the text "null".
        GlideUtil.load(this, "" + goods?.mianUrl, ivIcon)
        // The result arrives asynchronously and fills the address views and postmap when the
        // request completes.
        getDefaultAddress()

        btn_submit.setOnClickListener {
            Post()
        }
        // Registration lets addressEvent and payEvent receive events, and it is paired with the
        // unregister call in onDestroy.
        EventBus.getDefault().register(this)
    }

    private fun showPayDialog(paymentId: String? = null) {
        if (payDialog == null) {
            payDialog = PayModeDialog(this)
        }
        payDialog?.show(paymentId)
    }

    @Subscribe
    fun addressEvent(event: AddressEvent) {
        event.address?.let {
            // When isUserSelect is false, the default address is fetched again. Otherwise the
            // event's address is shown and its fields are copied into postmap.
            if (it.isUserSelect == false) {
                getDefaultAddress()
            } else {
                order_name.text = it.consignee + "  " + it.phone
                tvAddress.text = it.province + it.city + it.area + it.addr
                layoutAddressNull.visibility = View.GONE
                order_name.visibility = View.VISIBLE
                tvAddress.visibility = View.VISIBLE
                // Post checks this flag to decide whether an address has been chosen.
                tvAddress.isSelected = true
                // Each !! throws if the selected address has a null field.
                postmap["addr"] = it.addr!!
                postmap["area"] = it.area!!
                postmap["city"] = it.city!!
                postmap["province"] = it.province!!
                postmap["consignee"] = it.consignee!!
                postmap["phone"] = it.phone!!
            }
        }
    }

    @Subscribe
    fun payEvent(event: PayEvent) {
        // On success this screen finishes after opening PaySuccessUi, so Back does not return to
        // the confirmation.
        if (event.success) {
            PaySuccessUi.start(this, event.paymentId)
            finish()
        } else {
            showToast(event.failureMsg)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The map persists across submissions, so earlier address and goods values stay in it and
     * later writes overwrite them key by key.
     */
    var postmap = HashMap<String, Any>()

    private fun getDefaultAddress() {
        val map = HashMap<String, Any>()
        // A missing login makes !! throw before the request is sent.
        map["token"] = MyApplication.loginData?.token!!
        jsonHttp(HttpConfig.createUrl("http://shop-server.example:8090/wenda/api/appAddr/myDefalut", map), null, { b: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, AddressDefaultsBean::class.java)
            if (b && bean != null && bean.httpCheck()) {
                tvAddress.visibility = View.VISIBLE
                order_name.visibility = View.VISIBLE
                layoutAddressNull.visibility = View.GONE
                order_name.text = bean.result?.consignee + "        " + bean.result?.phone
                tvAddress.text = bean.result?.province + bean.result?.city + bean.result?.area + bean.result?.addr
                tvAddress.isSelected = true
                // Address fields go into postmap only when goodsType is "0". For other types only
                // the displayed text changes.
                if (goods?.goodsType == "0") {
                    //虚拟不需要地址
                    postmap["addr"] = bean.result?.addr!!
                    postmap["area"] = bean.result?.area!!
                    postmap["city"] = bean.result?.city!!
                    postmap["province"] = bean.result?.province!!
                    postmap["consignee"] = bean.result?.consignee!!
                    postmap["phone"] = bean.result?.phone!!
                }
            } else {
                // Clearing the flag makes Post block submission of goodsType "0" orders until an
                // address arrives.
                tvAddress.isSelected = false
            }
        })
    }

    private fun Post() {
        if (goods?.goodsType == "0") {   //实体商品
            // Goods of type "0" cannot be submitted until isSelected has been set by a loaded or
            // chosen address.
            if (!tvAddress.isSelected) {
                showToast("请选择收货地址")
                return
            }
        }
        postmap["goodsId"] = goods?.id!!
        // The quantity is always sent as one.
        postmap["goodsNum"] = "1"
        postmap["hadVirtual"] = goods?.goodsType!!
        postmap["token"] = MyApplication.loginData?.token!!
        val jsonObject = JsonObject()
        // All parameters are encoded into the URL by createUrl, and the request body is an empty
        // JsonObject.
        dialogJsonHttp(true, HttpConfig.createUrl("http://shop-server.example:8090/wenda/api/appOrders/add", postmap), jsonObject, { b: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, OrderBean::class.java)
            if (b && bean != null && bean.httpCheck()) {
                // The id of the created order is what the pay dialog receives.
                showPayDialog(bean.result?.id)
            } else {
                closeLoadingDialog()
                showError(result, bean)
            }
        }, true)
    }

}
