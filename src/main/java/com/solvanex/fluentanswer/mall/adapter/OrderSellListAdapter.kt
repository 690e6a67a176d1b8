/*
 * Adapter for the seller's order list. Each row shows the goods image, the buyer's avatar and
 * nickname, the price, the title and a status label taken from orderStatus. btn1 ships the order:
 * a DeliveryDialog opens when hadVirtual is "0", and otherwise a delivery request goes straight to
 * the server. After a successful request an OrderEvent is posted on EventBus. Both btn2 and a tap
 * on the row open SellOrderDetailsUi for the order id.
 */
package com.solvanex.fluentanswer.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.SellListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.DeliveryDialog
import com.solvanex.fluentanswer.mall.enum_.OrderMenu
import com.solvanex.fluentanswer.mall.event.OrderEvent
import com.solvanex.fluentanswer.mine.ui.SellOrderDetailsUi
import org.greenrobot.eventbus.EventBus

/**
 * mContext must be a BaseUI, because the delivery dialog and the HTTP call both cast it to that
 * type.
 */
class OrderSellListAdapter(context: Context,val menuClick:(Int,OrderMenu)->Unit) : BaseRecyclerAdapter<SellListBean.SellList>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.item_mall_order_sell_list, parent, false)
        return RecyclerHolder(inflate)
    }

    /**
     * Holders are recycled, so this method sets every click listener again on each bind. Each
     * lambda captures the bean for this row only.
     */
    override fun onBindViewHolder(holder: RecyclerHolder, bean: SellListBean.SellList) {
        GlideUtil.loadRound(mContext, bean.mianUrl, holder.itemView.findViewById<ImageView>(R.id.goods_iv),5f)
        holder.itemView.findViewById<ImageView>(R.id.ivStoreIcon).setOnClickListener {
            UserDetailsUI.startUI(mContext, bean.yunxinid,"1")

        }
        holder.itemView.findViewById<TextView>(R.id.tvStoreName).setText(bean.nickName)
        holder.itemView.findViewById<TextView>(R.id.tvPrice).setText(bean.orderAmt.toString())
        holder.itemView.findViewById<TextView>(R.id.goods_Title).setText(bean.goodsTitle.toString())
        GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.findViewById<ImageView>(R.id.ivStoreIcon))
        // btn1 is visible only for "1" and "2". A value outside these six branches changes neither
        // tvHint nor btn1, so both keep whatever the recycled view last showed.
        when (bean.orderStatus) {
            "0" -> {
                // 未支付
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("未支付")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
            "-1" -> {
                // 已取消
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("已取消")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
            "1" -> {
                // 已支付
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("已支付")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
            }
            "4" -> {
                // 已完成
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("已完成")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
            "2" -> {
                // 待发货
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("待发货")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.VISIBLE
            }
            "3" -> {
                // 待收货
                holder.itemView.findViewById<TextView>(R.id.tvHint).setText("待收货")
                holder.itemView.findViewById<TextView>(R.id.btn1).visibility = View.GONE
            }
        }

        holder.itemView.findViewById<TextView>(R.id.btn1).setOnClickListener {

            // Any hadVirtual other than "0", null included, skips the dialog and calls
            // GoodsDelivery directly.
            when(bean.hadVirtual){
                "0" ->{
                    DeliveryDialog(mContext as BaseUI, null,bean.id).show()
                }
                else ->{
                    GoodsDelivery (bean.id)
                }
            }

        }
        holder.itemView.findViewById<TextView>(R.id.btn2).setOnClickListener {
            SellOrderDetailsUi.start(mContext,bean.id)

        }
        // A tap on the row does the same as btn2.
        holder.itemView.setOnClickListener { SellOrderDetailsUi.start(mContext,bean.id) }


    }
    /**
     * Sends the token and order id as query parameters to the delivery endpoint through a BaseUI
     * JSON request with a dialog. Both values use !!, so the call throws before any request is
     * made when there is no login data or the id is null.
     */
    private fun GoodsDelivery (id:String?) {
        val map = HashMap<String, Any?>()
        map["token"] = MyApplication.loginData?.token!!
        map["id"] = id!!
        val createUrl = HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appOrders/delivery", map)
        (mContext as BaseUI).dialogJsonHttp(true, createUrl, JsonObject(), { isSuccess: Boolean, result: String ->
            val json2Bean = JsonUtil.getBean(result, BaseBean::class.java)
            // Success needs all three conditions: the transport succeeded, the response parsed as
            // a BaseBean, and httpCheck passed. Any other case goes to showError with the raw
            // result.
            if (isSuccess && json2Bean != null && json2Bean.httpCheck()) {
                mContext.showToast(json2Bean.getMessage())
                // The event carries no data. Subscribers only learn that an order changed, for
                // example so they can reload the list.
                EventBus.getDefault().post(OrderEvent())
            } else
                mContext.showError(result, json2Bean)

        })
    }
}
