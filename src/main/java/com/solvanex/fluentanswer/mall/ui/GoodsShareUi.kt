/*
 * Lists the user's IM friends and, on a tap, sends the chosen friend the goods given to start as a
 * custom P2P message. start puts the goods in the Intent under "Goods". onCreate builds a
 * refresh-only list, and its loader asks the server for the profiles of every friend account known
 * to NIM. A tap calls share, which reads the goods back from the Intent, sends the message and
 * closes the screen. The whole friend list comes back from one call, so the list has no paging.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showError
import com.base.library.showToast
import com.base.library.toStr
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.netease.im.parser.attachment.CommodityAttachment
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_goods_share.*

/**
 * The goods detail's share screen: lists the user's IM friends and sends the chosen one the goods
 * as a CommodityAttachment message, the card CommodityHolder shows.
 */
class GoodsShareUi : WhiteActionBarUI() {
    companion object {
        fun start(context: Context, goods: GoodsBean.Goods?) {
            // The goods travels as a Serializable extra, and share reads it back with
            // getSerializableExtra. If the goods is null, share returns without sending anything.
            context.startActivity(Intent(context, GoodsShareUi::class.java).putExtra("Goods", goods))
        }
    }

    private lateinit var adapter: ShareAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_goods_share)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "分享给好友")
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "暂无好友"
        adapter = ShareAdapter(this)
        pullView.setAdapter(adapter, emptyView)
        // Only the first flag is on. Each load also reports that there is no next page, because
        // one call returns all friends.
        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                val p = HashMap<String, Any>()
                // The friend accounts from NIM's FriendService are turned into one string by toStr
                // and sent as yunxinids; the answer is read as a PersonalListBean.
                p["yunxinids"] = toStr(NIMClient.getService(FriendService::class.java).friendAccounts)
                jsonHttp(HttpConfig.createUrl("http://api.example:8090/wenda/api/appUser/getUserListByYunxinids", p), null) { success, result ->
                    val bean = JsonUtil.getBean(result, PersonalListBean::class.java)
                    if (success && bean != null && bean.httpCheck()) {
                        // Every successful answer is a complete refresh with no following page.
                        pullView.loadFinish(true, false)
                        adapter.resetNotify(bean.result)
                    } else {
                        pullView.loadError(true)
                        showError(result, bean)
                    }
                }
            }
        })
        pullView.pullRefreshing(true)
    }

    private fun share(friend: PersonalListBean.Personal) {
        // The goods is read from the Intent at each tap. Without a goods, nothing is sent and the
        // screen stays open.
        val goods = intent.getSerializableExtra("Goods") as GoodsBean.Goods? ?: return
        val attachment = CommodityAttachment()
        attachment.icon = goods.mianUrl
        attachment.name = goods.goodsTitle
        attachment.price = goods.goodsPrice
        attachment.id = goods.id
        // friend.userId is the P2P session id. A friend without one is skipped with no toast, and
        // the screen stays open.
        val message = MessageBuilder.createCustomMessage(friend.userId ?: return, SessionTypeEnum.P2P, attachment)
        NIMClient.getService(MsgService::class.java).sendMessage(message, false)
        showToast("已分享给${friend.nickName}")
        // The toast and finish follow the send call at once, without waiting for the send to
        // succeed.
        finish()
    }

    inner class ShareAdapter(context: Context) : BaseRecyclerAdapter<PersonalListBean.Personal>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_share, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: PersonalListBean.Personal) {
            super.onBindViewHolder(holder, bean)
            // The row layout's add button is hidden because rows here are only used to share.
            holder.itemView.findViewById<TextView>(R.id.btn_add).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mall_nickname).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.mall_company_name).text = bean.company
            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.findViewById<ImageView>(R.id.avatarBorder))
            // The listener captures this row's bean, so when a recycled row is rebound, the tap
            // goes to the new friend.
            holder.itemView.setOnClickListener { share(bean) }
        }
    }
}
