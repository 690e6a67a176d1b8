/*
 * Shows the signed-in user's incoming friend requests in a paged pull-to-refresh list, and lets a
 * pending request be accepted. The pull view asks for pages through loadAddMyFriendlist, which
 * fetches ten records per page and either replaces or appends the adapter's data. Accepting a row
 * first acknowledges the request through the NIM FriendService. On success it updates the row in
 * place and calls editFriend to mark the record with status 1 on the app server. Tapping a row
 * opens UserDetailsUI with a mode chosen from the row's current button label.
 */
package com.solvanex.fluentanswer.message.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.getError
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.FriendsListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.shihang.pulltorefresh.PullRecyclerView
import com.umeng.socialize.utils.DeviceConfig
import kotlinx.android.synthetic.main.item_mall_share.view.*
import kotlinx.android.synthetic.main.ui_mall_goods_share.*

class NewFriendsUi : WhiteActionBarUI() {

    // Created in onCreate before the pull listener is set, so loads that reach loadAddMyFriendlist
    // find it initialised.
    private lateinit var adapter: FriendRequestAdapter

    companion object {
        /**
         * Launches the screen; orderId may be null and is stored under the "OrderId" extra.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, NewFriendsUi::class.java)
            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_goods_share)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "新的好友")

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        val emptyView =
            LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "暂无好友"
        adapter = FriendRequestAdapter(this)
        pullView.setAdapter(adapter, emptyView)

        // Every load from the pull view passes isreset as false, so existing rows stay on screen
        // until the response replaces or extends them.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadAddMyFriendlist(false, isRefresh, page)
            }
        })
        pullView.setPullEnable(true, false)
        pullView.pullRefreshing(true)
    }

    private fun loadAddMyFriendlist(isreset: Boolean, isRefresh: Boolean, page: Int = 1) {
        // With isreset true, pending requests tagged with DeviceConfig.context are cancelled and
        // the list is cleared before the new request is sent.
        if (isreset) {
            HttpManager.cancelHttpWithTag(DeviceConfig.context)
            adapter.resetNotify(null)
        }

        val params = HashMap<String, Any>()
        // Paging values are sent as strings, with a fixed size of ten records per page.
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        // Requires a logged-in user: if loginData or its token is null, the !! throws before any
        // request is made.
        params["token"] = MyApplication.loginData?.token!!

        val url = HttpConfig.createUrl("http://www.fluent-qa.example:8090/wenda/api/appRequest/list", params)
        jsonHttp(url, null, { isSuccess, res ->
            val bean = JsonUtil.getBean(res, FriendsListBean::class.java)
            // Success needs the transport flag, a parsed bean, a passing httpCheck() and a
            // non-null result; every other case goes to the error branch.
            if (isSuccess && bean != null && bean.httpCheck() && bean.result != null) {
                // hasNext() tells the pull view whether further pages may be requested.
                pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                } else {
                    adapter.addNotify(bean.result!!.records)
                }
            } else {
                val msg = getError(res, bean)
                pullView.loadError(isRefresh)
                // Errors on a refresh are toasted, while a failed later page only reports
                // loadError to the pull view.
                if (isRefresh) showToast(msg)
            }
        })
    }

    // Sends id as the ids parameter with status 1 to the app server, behind a loading dialog; it
    // is called only after the NIM acknowledgement has succeeded.
    fun editFriend(id: String) {
        val params = HashMap<String, Any>()
        params["token"] = MyApplication.loginData?.token!!
        params["ids"] = id
        params["status"] = 1

        val url = HttpConfig.createUrl("http://www.fluent-qa.example:8090/wenda/api/appRequest/edit", params)
        dialogJsonHttp(true, url, JsonObject(), { isSuccess, res ->
            val bean = JsonUtil.getBean(res, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                showToast("同意添加好友成功")
            } else {
                // The failure branch closes the loading dialog itself before showing the parsed or
                // raw error.
                closeLoadingDialog()
                showError(res, bean)
            }
        }, true)
    }

    // Inner class, so its click callbacks can reach the activity's editFriend and showToast.
    inner class FriendRequestAdapter(context: Context) :
        BaseRecyclerAdapter<FriendsListBean.Friends>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_mall_share,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: FriendsListBean.Friends) {
            super.onBindViewHolder(holder, bean)

            holder.itemView.mall_nickname.text = bean.nickName
            holder.itemView.mall_company_name.text = bean.company

            // The bean's certification fields are used directly as View visibility values.
            holder.itemView.mall_authentication_tv.visibility = bean.isproCert
            holder.itemView.mall_head_tag.visibility = bean.isidCert
            holder.itemView.mall_company_name.visibility = bean.isentCert

            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.avatarBorder)

            // A non-empty post overrides the visibility set above for the authentication text, and
            // also shows its tag.
            if (!bean.post.isNullOrEmpty()) {
                holder.itemView.mall_authentication_tv.visibility = View.VISIBLE
                holder.itemView.mall_authentication_tag.visibility = View.VISIBLE
            }

            holder.itemView.mall_authentication_tv.text = bean.post
            holder.itemView.btn_add.setOnClickListener(null) // only a pending request can be accepted
            holder.itemView.btn_add.isClickable = false
            when (bean.status) {
                "0" -> {
                    holder.itemView.btn_add.text = "同意"
                    holder.itemView.btn_add.setTextColor(Color.parseColor("#ffffff"))
                    holder.itemView.btn_add.setBackgroundResource(R.drawable.btn_0bbe60_radius5)
                    holder.itemView.btn_add.setOnClickListener {
                        // Acknowledges the NIM friend request for bean.yunxinid with agreement set
                        // to true; the server record is updated only afterwards, through
                        // editFriend.
                        NIMClient.getService(FriendService::class.java)
                            .ackAddFriendRequest(bean.yunxinid, true)
                            .setCallback(object : RequestCallback<Void> {
                                override fun onSuccess(param: Void?) {
                                    // The bean and this holder's button are changed in place
                                    // without notifying the adapter, so the row shows the accepted
                                    // state at once and later binds take the "1" branch.
                                    bean.status = "1"
                                    holder.itemView.btn_add.text = "已添加"
                                    holder.itemView.btn_add.setTextColor(Color.parseColor("#0bbe60"))
                                    holder.itemView.btn_add.setBackgroundResource(R.color.white)
                                    // A null id is sent as an empty string.
                                    editFriend(bean.id ?: "")
                                }

                                override fun onFailed(code: Int) {
                                    showToast("同意添加好友失败")
                                }

                                override fun onException(exception: Throwable?) {
                                    showToast("同意添加好友错误")
                                }
                            })
                    }
                }
                "1" -> {
                    holder.itemView.btn_add.text = "已添加"
                    holder.itemView.btn_add.setTextColor(Color.parseColor("#0bbe60"))
                    holder.itemView.btn_add.setBackgroundResource(R.color.white)
                }
                "2" -> {
                    holder.itemView.btn_add.text = "已拒绝"
                    holder.itemView.btn_add.setTextColor(Color.parseColor("#999999"))
                    holder.itemView.btn_add.setBackgroundResource(R.color.white)
                }
            }

            // The mode comes from the button's current label, not from bean.status. Each status
            // label maps back to its own code: the "0" label passes "0", "1" passes "1", and "2"
            // passes "2". So a row accepted in place, now showing the "1" label, opens
            // UserDetailsUI with "1".
            holder.itemView.setOnClickListener {
                when (holder.itemView.btn_add.text.toString()) {
                    "已拒绝" -> {
                        UserDetailsUI.startUI(mContext, bean.yunxinid, "2", bean.id)
                    }
                    "同意" -> {
                        UserDetailsUI.startUI(mContext, bean.yunxinid, "0", bean.id)
                    }

                    "已添加" -> {
                        UserDetailsUI.startUI(mContext, bean.yunxinid, "1", bean.id)
                    }
                }
            }
        }
    }
}
