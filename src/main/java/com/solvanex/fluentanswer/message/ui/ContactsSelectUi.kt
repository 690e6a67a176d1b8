/*
 * Shows a checkable list of users and turns the checked ones into a team action chosen by the Type
 * extra. With no Type, the checked ids go to TeamManagerUI to create a team. With Type "0" they
 * are added to the team named by TeamId, and with any other Type they are removed from it.
 * onCreate picks the list source, either the account's friends or the team's members, and both
 * routes end in getUserListByYunxinids, which fetches profiles over HTTP and hands them to
 * ContactsAdapter. Selection lives in each bean's isSelected flag, which the title-bar button
 * reads back, and EventBus stays registered while the screen exists so a team-created event can
 * close it.
 */
package com.solvanex.fluentanswer.message.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import kotlinx.android.synthetic.main.ui_layout_pullview.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class ContactsSelectUi : WhiteActionBarUI() {
    companion object {
        /**
         * Both extras may be null. A null Type selects the create-team mode, and a null or empty
         * TeamId makes onCreate load friends instead of team members.
         */
        fun start(context: Context, teamId: String? = null, type: String? = null) {
            val intent = Intent(context, ContactsSelectUi::class.java).apply {
                putExtra("TeamId", teamId)
                putExtra("Type", type)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Mode switch read in onCreate, in the title-bar click and in every bind: null or empty means
     * create, "0" means add, and any other value means remove.
     */
    private var type: String? = null
    private var teamId: String? = null//群ID
    private lateinit var adapter: ContactsAdapter

    /**
     * Accounts already in the team. It is filled only in add mode, before friends are loaded, so
     * the adapter can match rows against it while binding.
     */
    private var teamlist: MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "选择好友")
        // Paired with the unregister in onDestroy. It is needed for teamCreated to receive
        // TeamManagerUI.createTeamEvent.
        EventBus.getDefault().register(this)
        teamId = intent.getStringExtra("TeamId")
        type = intent.getStringExtra("Type")
        // The button label and colour follow the same three-way split as the click handler: green
        // confirm for create and add, and red delete for remove.
        if (type.isNullOrEmpty()) {
            titleHelper.showRightText(true, "确定")
            titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
        } else {
            if (type != "0") {
                titleHelper.showRightText(true, "删除")
                titleHelper.tvRight?.setTextColor(Color.parseColor("#ff0000"))
            } else {
                titleHelper.showRightText(true, "确定")
                titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
            }
        }
        // Each branch collects the userId of every bean whose isSelected is set. The !! requires
        // every selected bean to carry a non-null userId.
        titleHelper.tvRight?.setOnClickListener {
            if (type.isNullOrEmpty()) {
                val list: MutableList<String> = ArrayList()
                adapter.datas?.forEach {
                    if (it.isSelected) {
                        list.add(it.userId!!)
                    }
                }
                // Only the create path rejects an empty selection. Add and remove pass the list to
                // the SDK even when nothing is checked.
                if (list.size == 0) {
                    showToast("成员不能为空")
                } else {
                    TeamManagerUI.startUI(this, null, list)
                }

            } else {
                if (type != "0") {
                    val list: MutableList<String> = ArrayList()
                    adapter.datas?.forEach {
                        if (it.isSelected) {
                            list.add(it.userId!!)
                        }
                    }
                    // The SDK result is not awaited, so changeMembersEvent is posted and the
                    // screen is closed right after the request is issued. The add branch below
                    // works the same way.
                    NIMClient.getService(TeamService::class.java)
                        .removeMembers(teamId, list)
                    EventBus.getDefault().post(changeMembersEvent())
                    finish()
                } else {
                    val list: MutableList<String> = ArrayList()
                    adapter.datas?.forEach {
                        if (it.isSelected) {
                            list.add(it.userId!!)
                        }
                    }
                    NIMClient.getService(TeamService::class.java)
                        .addMembers(teamId, list)
                    EventBus.getDefault().post(changeMembersEvent())
                    finish()
                }
            }
        }
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        val notice = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, pullView, false)
        notice.findViewById<TextView>(R.id.tvMessage).text = "暂无好友"
        adapter = ContactsAdapter()
        pullView.setAdapter(
            adapter,
            notice
        )

        // With no team, friends are listed. In add mode the team's members are read into teamlist
        // first and friends are loaded afterwards. In remove mode only the team's current members
        // are listed, through getTeamList.
        if (teamId.isNullOrEmpty()){
            getContactsList()
        }else{
            if (type.equals("0")) {
                NIMClient.getService(TeamService::class.java).queryMemberList(teamId)
                    .setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
                        override fun onResult(
                            code: Int,
                            result: List<TeamMember>?,
                            exception: Throwable?
                        ) {
                            teamlist.clear()
                            if (result != null) {
                                // getContactsList runs once, when the last member is added (for 3
                                // members, at i = 2). With a null or empty result it is never
                                // called, so no list is loaded.
                                for ((i, teamMember) in result.withIndex()) {
                                    teamlist.add(teamMember.account)
                                    if (i + 1 == result.size) {
                                        getContactsList()
                                    }
                                }
                            }
                        }
                    })
            } else {
                getTeamList()
            }
        }

    }

    private fun getTeamList() {
        NIMClient.getService(TeamService::class.java).queryMemberList(teamId)
            .setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
                override fun onResult(
                    code: Int,
                    result: List<TeamMember>?,
                    exception: Throwable?
                ) {
                    val yunxinids: MutableList<String> = ArrayList()
                    yunxinids.clear()
                    if (result != null) {
                        // Same last-item trigger as in onCreate: the profile request is sent once,
                        // after all accounts are gathered. A null or empty result sends nothing.
                        for ((i, teamMember) in result.withIndex()) {
                            yunxinids.add(teamMember.account)
                            if (i + 1 == result.size) {
                                getUserListByYunxinids(yunxinids.toStr())
                            }
                        }
                    }
                }
            })
    }

    private fun getContactsList() {
        val friendService: FriendService = NIMClient.getService(FriendService::class.java)
        // The friend accounts are taken from the SDK's FriendService and sent as one string
        // through toStr.
        val yunxinids = friendService.friendAccounts
        getUserListByYunxinids(yunxinids.toStr())
    }

    private fun getUserListByYunxinids(yunxinid: String) {
        val map = HashMap<String?, Any?>()
        // All ids travel in the single yunxinids query parameter built by createUrl. The posted
        // body is an empty JSON object.
        map["yunxinids"] = yunxinid
        jsonHttp(
            HttpConfig.createUrl("http://www.app.example:8090/wenda/api/appUser/getUserListByYunxinids", map),
            JsonObject()
        ) { isSuccess: Boolean, json: String ->
            val personalListBean =
                JsonUtil.getBean(json, PersonalListBean::class.java)
            // Success needs the request to succeed, the body to parse into PersonalListBean and
            // httpCheck to pass. Only then are the rows handed to resetNotify.
            if (isSuccess && personalListBean != null && personalListBean.httpCheck()) {
                pullView.loadFinish(true, false)
                adapter.resetNotify(personalListBean.result)
            } else {
                // On any failure the loading dialog is closed and showError receives both the raw
                // json and the possibly null bean.
                closeLoadingDialog()
                showError(json, personalListBean)
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Closes this screen when TeamManagerUI posts createTeamEvent, which ends the create flow
     * started from the title-bar button.
     */
    @Subscribe
    fun teamCreated(createTeamEvent: TeamManagerUI.createTeamEvent) {
        finish()
    }

    inner class ContactsAdapter :
        BaseRecyclerAdapter<PersonalListBean.Personal>(this@ContactsSelectUi) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_contacts_select, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * Bound once per visible row. Every view property is set from the bean here because
         * recycled rows keep whatever the previous bind left.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: PersonalListBean.Personal) {
            //昵称
            holder.itemView.findViewById<TextView>(R.id.mall_nickname).text = bean.nickName
            //公司名称
            holder.itemView.findViewById<TextView>(R.id.mall_company_name).text = bean.company
            //专家认证
            holder.itemView.findViewById<TextView>(R.id.mall_authentication_tv).visibility =
                bean.isproCert()
            //实名认证
            holder.itemView.findViewById<ImageView>(R.id.mall_head_tag).visibility =
                bean.isidCert()
            //企业认证
            holder.itemView.findViewById<TextView>(R.id.mall_company_name).visibility =
                bean.isentCert()
            GlideUtil.loadAvatar(mContext,bean.imgUrl,holder.itemView.findViewById<ImageView>(R.id.avatarBorder))
            //公司职位
            if (!bean.post.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.mall_authentication_tv).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.mall_authentication_tag).visibility =
                    View.VISIBLE
            }
            holder.itemView.findViewById<TextView>(R.id.mall_authentication_tv).text = bean.post
            // a recycled row starts from this bean's own state
            holder.itemView.isEnabled = true
            holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(if (bean.isSelected) R.mipmap.check_rect_selected else R.mipmap.check_rect_normal)

            // In remove mode a tap flips the bean's flag and redraws the check icon at once, so
            // the title-bar button sees the new state.
            if (!type.isNullOrEmpty()) {
                if (type != "0") {
                    holder.itemView.setOnClickListener {
                        bean.isSelected = !bean.isSelected
                        if (bean.isSelected) {
                            holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                                R.mipmap.check_rect_selected
                            )
                        } else {
                            holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                                R.mipmap.check_rect_normal
                            )
                        }
                    }
                } else {
                    // members already in the team are shown checked and cannot be toggled
                    teamlist.forEach {
                        // Each row is compared with every account in teamlist. A match disables
                        // the row and draws it checked without touching isSelected, so the add
                        // list never contains that account unless the row is tapped. Rows that
                        // match no account get a toggle listener.
                        if (it == bean.userId) {
                            holder.itemView.isEnabled = false
                            holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                                R.mipmap.check_rect_selected
                            )
                        } else {
                            holder.itemView.setOnClickListener {
                                bean.isSelected = !bean.isSelected
                                if (bean.isSelected) {
                                    holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                                        R.mipmap.check_rect_selected
                                    )
                                } else {
                                    holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                                        R.mipmap.check_rect_normal
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Set on every bind after the mode-specific listeners, so it is the listener left on
            // the row in all modes. A tap flips isSelected and redraws the icon to match.
            holder.itemView.setOnClickListener {
                bean.isSelected = !bean.isSelected
                if (bean.isSelected) {
                    holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                        R.mipmap.check_rect_selected
                    )
                } else {
                    holder.itemView.findViewById<ImageView>(R.id.ivCheck).setImageResource(
                        R.mipmap.check_rect_normal
                    )
                }
            }
        }
    }

    /**
     * Carries no data. It is posted after an add or remove request so that EventBus subscribers
     * learn that the team's membership was changed.
     */
    class changeMembersEvent
}
