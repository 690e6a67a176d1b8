/*
 * Shows the user's friends as a pull-to-refresh list, with a header row holding new-friend and
 * group entries. Each refresh reads the friend account IDs held by the IM SDK, sends them to the
 * server to get profiles, and fills the adapter. After profiles load, it asks for pending friend
 * requests to show or hide the header's red badge. The badge query runs only after the profile
 * request succeeds. Tapping a row opens a one-to-one chat with that user.
 */
package com.solvanex.fluentanswer.message.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.showError
import com.base.library.toStr
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.FriendsListBean
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.shihang.pulltorefresh.PullRecyclerView
import com.base.library.ui.FullUI
import kotlinx.android.synthetic.main.ui_message_contacts_list.*

class ContactsListUi : FullUI() {

    // Created once in onCreate; its data is replaced on each successful profile response.
    private lateinit var adapter: ContactsAdapter
    // Inflated once; onCreate wires its clicks, and getUntreatedList toggles its tv_red badge.
    private lateinit var headView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_message_contacts_list)
        initStatusBarHeight(titleLayout)
        setNightStatus()
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        // 加载头部布局
        headView = LayoutInflater.from(this).inflate(R.layout.maillist_headview,
            pullView.swipeRecyclerView, false)
        // 添加头部布局
        pullView.swipeRecyclerView.addHeaderView(headView)
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        val tvMessage = emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage)
        tvMessage.text = "暂无好友"
        adapter = ContactsAdapter(this)
        pullView.setAdapter(adapter)

        pullView.setPullEnable(true, false)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            // isRefresh and page are ignored, so every pull reloads the whole friend list.
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                getContactsList()
            }
        })
        // Starts a refresh at once, so the list loads on opening without a manual pull.
        pullView.pullRefreshing(true)

        headView.findViewById<TextView>(R.id.message_tv1).setOnClickListener {
            NewFriendsUi.start(this)
        }
        headView.findViewById<TextView>(R.id.message_tv2).setOnClickListener {
            openUI(GroupListUI::class.java)
        }

        btnNotice.setOnClickListener {
            finish()
        }
        btnMore.setOnClickListener {
            ContactsSelectUi.start(this, "")
        }
        // Hidden until getUntreatedList reports a nonzero total of pending requests.
        headView.findViewById<TextView>(R.id.tv_red).visibility = View.GONE
    }

    private fun getContactsList() {
        val mFriendService = NIMClient.getService(FriendService::class.java)
        // The account list is read from the IM SDK on the device, not from the server.
        val friendAccounts = mFriendService.friendAccounts
        // toStr turns the account collection into the single yunxinids string that the profile
        // request takes.
        getUserListByYunxinids(toStr(friendAccounts))
    }

    private fun getUserListByYunxinids(yunxinids: String) {
        val p = HashMap<String, Any>()
        p["yunxinids"] = yunxinids
        jsonHttp(
            HttpConfig.createUrl("http://api.example:8090/wenda/api/appUser/getUserListByYunxinids", p),
            JsonObject(),
            { success, result ->
                val bean = JsonUtil.getBean(result, PersonalListBean::class.java)
                // Needs transport success, a parsed bean and a passing httpCheck; otherwise it
                // closes the loading dialog and shows the error.
                if (success && bean != null && bean.httpCheck()) {
                    pullView.loadFinish(true, false)
                    // Replaces the rows rather than appending them, matching the full reload on
                    // each pull.
                    adapter.resetNotify(bean.result)
                    // Chained here so the badge updates only after the list itself has loaded.
                    getUntreatedList()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            }
        )
    }

    private fun getUntreatedList() {
        val p = HashMap<String, Any>()
        p["token"] = MyApplication.getLoginData()?.token!!
        // Only the result total is read, so fetching the first page of 10 does not limit the
        // badge.
        p["pageNo"] = "1"
        p["pageSize"] = "10"
        jsonHttp(
            HttpConfig.createUrl("http://api.example:8090/wenda/api/appRequest/untreatedList", p),
            null,
            { success, result ->
                val bean = JsonUtil.getBean(result, FriendsListBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    // Compares the total as a string, for example "3" shows the badge and "0"
                    // hides it; a null result or total also differs from "0" and shows it.
                    if (bean.result?.total != "0") {
                        headView.findViewById<TextView>(R.id.tv_red).visibility = View.VISIBLE
                    }else {
                        headView.findViewById<TextView>(R.id.tv_red).visibility = View.GONE
                    }
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            }
        )
    }

    // An inner class, so it can use the activity; its rows reuse the item_mall_share layout.
    inner class ContactsAdapter(context: Context) :
        BaseRecyclerAdapter<PersonalListBean.Personal>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(
                    mContext
                ).inflate(R.layout.item_mall_share, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: PersonalListBean.Personal) {
            super.onBindViewHolder(holder, bean)

            // The add button is always hidden in this list.
            holder.itemView.findViewById<TextView>(R.id.btn_add).visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.mall_nickname).text = bean.nickName//显示昵称
            holder.itemView.findViewById<TextView>(R.id.mall_company_name).text = bean.company//公司名称
            // The certification helpers return View visibility constants, which are assigned
            // directly.
            holder.itemView.findViewById<ConstraintLayout>(R.id.ll_authentication).visibility = bean.isproCert()//职业认证
            holder.itemView.findViewById<ImageView>(R.id.mall_head_tag).visibility = bean.isidCert()//实名认证
            // The company name text set above is shown or hidden by enterprise certification.
            holder.itemView.findViewById<TextView>(R.id.mall_company_name).visibility = bean.isentCert()//企业认证
            GlideUtil.loadAvatar(
                mContext,
                bean.imgUrl,
                holder.itemView.findViewById<ImageView>(R.id.avatarBorder)
            )//头像
            // The position label and its tag are made visible only for a non-empty post.
            if (!bean.post.isNullOrEmpty()) {//职位职称
                holder.itemView.findViewById<TextView>(R.id.mall_authentication_tv).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.mall_authentication_tag).visibility = View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.mall_authentication_tv).text = bean.post
            //进入单聊界面
            holder.itemView.setOnClickListener {
                val mCustomMessageParam = HashMap<String, Any>()
                mCustomMessageParam["menuType"] = "userInfo"
                NimUIKit.startChatUI(
                    mContext, SessionTypeEnum.P2P,
                    bean.userId,
                    mCustomMessageParam
                )
            }
        }
    }

    companion object {

        /**
         * orderId defaults to null and is put under the "OrderId" extra.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, ContactsListUi::class.java)
            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

}
