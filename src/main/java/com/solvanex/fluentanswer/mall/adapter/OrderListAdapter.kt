/*
 * Binds each order row of the shop order list, filling goods, store and price fields and then
 * choosing the status hint and the visible buttons from orderStatus. Cancel, confirm-receipt and
 * review taps go back to the caller through menuClick with the row's adapter position, so the
 * owner of the list performs the action. Payment is handled inside the adapter by one shared pay
 * dialog. Taps on the row or on btn2 open the order details, the store icon opens the seller's
 * profile, and look opens the logistics screen.
 */
package com.solvanex.fluentanswer.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.BuyListBean
import com.solvanex.fluentanswer.mall.dialog.PayModeDialog
import com.solvanex.fluentanswer.mall.enum_.OrderMenu
import com.solvanex.fluentanswer.mine.ui.LogisticsUi
import com.solvanex.fluentanswer.mine.ui.OrderDetailsUi
import kotlinx.android.synthetic.main.item_mall_order_list.view.*

class OrderListAdapter(context: Context, val menuClick: (Int, OrderMenu) -> Unit) :
    BaseRecyclerAdapter<BuyListBean.BuyList>(context) {

    // Created on the first pay tap and then reused for every row, so each later show only passes a
    // different order id.
    private var payDialog: PayModeDialog? = null

    // Inflated with attachToRoot false because RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        return RecyclerHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_mall_order_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: BuyListBean.BuyList) {
        // The item count in this text is fixed at one, and the total uses goodsPrice while tvPrice
        // below shows orderAmt.
        holder.itemView.order_tv.text =  "共1件商品  合计:￥${bean.goodsPrice}"

        // Prepending "" turns the image field into a String before it is passed to the loader, and
        // 5f is passed as the corner rounding.
        GlideUtil.loadRound(mContext, "" + bean.mianUrl, holder.itemView.goods_iv, 5f)
        holder.itemView.tvStoreName.text = bean.nickName
        holder.itemView.tvPrice.text = bean.orderAmt.toString()
        holder.itemView.tv_title.text = bean.goodsTitle.toString()
        GlideUtil.loadAvatar(mContext, ""+bean.imgUrl,holder.itemView.ivStoreIcon)

        holder.itemView.ivStoreIcon.setOnClickListener {
            // Opens the profile keyed by the seller's yunxinid, with "1" passed as the third
            // argument.
            UserDetailsUI.startUI(mContext,bean.yunxinid,"1")
        }

        // btn2 and the whole row both lead to the same details screen for this order id.
        holder.itemView.btn2.setOnClickListener {
            OrderDetailsUi.start(mContext,bean.id)
        }

        holder.itemView.setOnClickListener {
            OrderDetailsUi.start(mContext,bean.id)
        }
        holder.itemView.look.setOnClickListener {
            LogisticsUi.start(mContext,bean.logisticsNo,bean.logisticsName)
        }
        // hadVirtual 为 "1" 时不显示查看物流
        if(bean.hadVirtual == "1"){
            holder.itemView.look.visibility = View.GONE
        }else{
            holder.itemView.look.visibility = View.VISIBLE
        }
        // Each branch sets look again; statuses "3" and "4" show logistics only for physical goods.
        // Every branch also sets btn1 and btn4 visibility because recycled views keep the
        // previous row's state.
        when(bean.orderStatus){
            "0"->{
                // 未支付
                holder.itemView.look.visibility = View.GONE
                holder.itemView.tvHint.text = "未支付"
                holder.itemView.btn1.visibility = View.VISIBLE
                holder.itemView.btn1.text = "取消订单"
                holder.itemView.btn1.setOnClickListener {
                    // The position is read when the tap happens rather than at bind time, so it
                    // follows later moves; if the row has left the adapter it is
                    // RecyclerView.NO_POSITION, which menuClick receives unchanged.
                    menuClick(holder.adapterPosition, OrderMenu.Cancel)
                }
                // btn4 is shown only for status "0", and its text is never set here, so it keeps
                // the layout's label.
                holder.itemView.btn4.visibility = View.VISIBLE
                // 立即付款
                holder.itemView.btn4.setOnClickListener {
                    // goodsStatus 为 "0" 表示商品已下架
                    if(bean.goodsStatus == "0"){
                        showToast(mContext,"商品已下架")
                        return@setOnClickListener
                    }
                    // Reached only when the goods are still listed; the order id becomes the
                    // payment id shown in the dialog.
                    showPayDialog(bean.id)
                }
            }
            "1"->{
                // 待发货
                holder.itemView.look.visibility = View.GONE
                // Status "1" and status "2" bind identically: the same hint, cancel button and
                // hidden pay button.
                holder.itemView.btn1.visibility = View.VISIBLE
                holder.itemView.btn4.visibility = View.GONE

                holder.itemView.btn1.text = "取消订单"
                holder.itemView.btn1.setOnClickListener {
                    menuClick(holder.adapterPosition, OrderMenu.Cancel)
                }
                holder.itemView.tvHint.text = "待发货"
            }
            "2"->{
                // 待发货
                holder.itemView.look.visibility = View.GONE
                holder.itemView.btn1.visibility = View.VISIBLE
                holder.itemView.btn4.visibility = View.GONE

                holder.itemView.btn1.text = "取消订单"
                holder.itemView.btn1.setOnClickListener {
                    menuClick(holder.adapterPosition, OrderMenu.Cancel)
                }
                holder.itemView.tvHint.text = "待发货"
            }
            "3"->{
                // 待收货
                holder.itemView.look.visibility = if (bean.hadVirtual == "1") View.GONE else View.VISIBLE
                holder.itemView.btn1.visibility = View.VISIBLE
                holder.itemView.btn4.visibility = View.GONE

                // The same btn1 is relabelled per status, and its listener is replaced so the tap
                // sends the menu that matches its label.
                holder.itemView.btn1.text = "确认收货"
                holder.itemView.tvHint.text = "待收货"
                // 确认收货
                holder.itemView.btn1.setOnClickListener {
                    menuClick(holder.adapterPosition, OrderMenu.Received)
                }
            }
            "4"->{
                // 已完成
                holder.itemView.look.visibility = if (bean.hadVirtual == "1") View.GONE else View.VISIBLE
                holder.itemView.btn4.visibility = View.GONE
                holder.itemView.tvHint.text = "已完成"
                holder.itemView.btn1.text = "去评价"
                // Only the value "0" shows the review button; any other value, null included,
                // hides it.
                if(bean.hadComment == "0"){
                    holder.itemView.btn1.visibility = View.VISIBLE
                }else{
                    holder.itemView.btn1.visibility = View.GONE
                }

                // 去评价
                holder.itemView.btn1.setOnClickListener {
                    menuClick(holder.adapterPosition, OrderMenu.UnEvaluate)
                }
            }
            "-1"->{
                holder.itemView.tvHint.text = "已取消"
                // 已取消
                holder.itemView.look.visibility = View.GONE
                holder.itemView.btn1.visibility = View.GONE
                holder.itemView.btn4.visibility = View.GONE
            }
        }

    }

    // The context must be a BaseUI because the dialog is built from it; any other context makes
    // this cast throw.
    private fun showPayDialog(paymentId: String? = null) {
        if (payDialog == null) {
            // 立即支付对话框
            payDialog = PayModeDialog(mContext as BaseUI)
        }
        // With paymentId left at its default, show receives null.
        payDialog?.show(paymentId)
    }
}
