/*
 * Shows the user's recent IM conversations and two entries, contacts and notices, that need a
 * logged-in user. initViews only builds the list and its adapter. onResume asks NIM's MsgService
 * for the recent contacts and resets the adapter with what comes back. Each row takes its title,
 * digest and time from a RecentContact, and a tap on the row opens that chat. The fragment has no
 * EventBus subscription, so the list changes only when the fragment resumes.
 */
package com.solvanex.fluentanswer.message.fragment

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.fragment.BaseFm
import com.base.library.ui.FullUI
import com.base.library.utils.CommonUtil
import com.base.library.utils.DisplayUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.netease.im.parser.RecentCustomTextParseConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.NoticeListUI
import com.solvanex.fluentanswer.message.ui.ContactsListUi
import kotlinx.android.synthetic.main.fm_message.view.*
import java.util.Date

/**
 * 消息：最近会话，通讯录与系统消息入口
 */
class MessageFm : BaseFm(), HomeTabGroup.OnCheckedChangeListener {

    override val layout = R.layout.fm_message

    private lateinit var adapter: RecentAdapter

    override fun initViews() {
        (mContext as FullUI).initStatusBarHeight(mView.titleLayout)
        mView.tvContacts.setOnClickListener {
            // Both entries open LoginUI while loginData is null.
            if (MyApplication.loginData == null) mContext.openUI(LoginUI::class.java) else ContactsListUi.start(mContext)
        }
        mView.tvNotice.setOnClickListener {
            if (MyApplication.loginData == null) mContext.openUI(LoginUI::class.java) else mContext.openUI(NoticeListUI::class.java)
        }
        mView.recyclerView.layoutManager = LinearLayoutManager(mContext)
        mView.recyclerView.addItemDecoration(LinearDecoration(mContext).setDivider(android.R.color.white, R.color.divider, DisplayUtil.dp2px(0.5f), DisplayUtil.dp2px(15f)))
        // Set here, before any onResume, because the query callback writes into this lateinit
        // field.
        adapter = RecentAdapter()
        mView.recyclerView.adapter = adapter
    }

    // Only the shown tab is resumed, so this reloads the chats each time the tab or the screen comes back.
    override fun onResume() {
        super.onResume()
        NIMClient.getService(MsgService::class.java).queryRecentContacts().setCallback(object : RequestCallbackWrapper<List<RecentContact>>() {
            override fun onResult(code: Int, result: List<RecentContact>?, exception: Throwable?) {
                // code and exception are not checked, so whatever result arrives, including null,
                // goes straight to resetNotify.
                adapter.resetNotify(result)
            }
        })
    }

    inner class RecentAdapter : BaseRecyclerAdapter<RecentContact>(mContext) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_notice_list, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: RecentContact) {
            // The title comes from UserInfoHelper, looked up by contactId and session type.
            holder.setText(R.id.tvTitle, UserInfoHelper.getUserTitleName(bean.contactId, bean.sessionType))
            holder.setText(R.id.tvContent, RecentCustomTextParseConfig().getDefaultDigest(bean))
            // bean.time is passed to Date, so it is in milliseconds since the epoch. It shows
            // without a year, for example 03-07 14:05.
            holder.setText(R.id.tvDate, CommonUtil.time(Date(bean.time), "MM-dd HH:mm"))
            // Opens the chat for this row's session type and contact.
            holder.itemView.setOnClickListener { NimUIKit.startChatUI(mContext, bean.sessionType, bean.contactId) }
        }
    }

    override fun onUnSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onReSelect(index: Int, button: HomeTabButton?) {
    }
}
