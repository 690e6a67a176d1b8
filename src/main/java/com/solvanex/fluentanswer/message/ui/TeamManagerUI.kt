/*
 * Shows the members of an instant-messaging team in a grid and lets the user manage or create the
 * team. Whether the launching intent carries a non-empty friendAccounts list decides the mode. In
 * manage mode, TeamService member accounts are sent to the user-list HTTP endpoint, whose profiles
 * fill the grid. searchTeam fills the name and intro fields and compares the team creator with the
 * logged-in yunxinId to decide editing rights and what the footer button does. In create mode, the
 * same profile lookup runs on the chosen friends, and the footer button creates the team. EventBus
 * stays registered from onCreate to onDestroy so a member-change event can close the screen.
 */
package com.solvanex.fluentanswer.message.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.showToast
import com.base.library.toStr
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember

import java.io.Serializable

import kotlinx.android.synthetic.main.footer_team_manager.*
import kotlinx.android.synthetic.main.footer_team_manager.view.*
import kotlinx.android.synthetic.main.item_member_team.view.*
import kotlinx.android.synthetic.main.ui_team_manager.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Activity with two modes: managing an existing team identified by the "ID" extra, or creating a
 * team from a list of selected accounts.
 */
class TeamManagerUI : WhiteActionBarUI() {

    /**
     * Created in onCreate before any request starts, so the HTTP callback in
     * getUserListByYunxinids can always reach it.
     */
    private lateinit var adapter: MemberAdapter

    /**
     * Taken from the "ID" extra and passed to every team call in manage mode; startUI may store
     * null here in create mode.
     */
    var teamId: String? = null
    /**
     * Set only when searchTeam succeeds; until then the remove tile's creator comparison reads
     * null from it.
     */
    var teamInfo: Team? = null
    /**
     * Footer row under the grid holding the name field, intro field and btnExit, whose label and
     * click action depend on mode and creator.
     */
    private lateinit var footerView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_team_manager)
        titleHelper.showBack(true, 0)
        teamId = intent.getStringExtra("ID")
        // Registered before any request so changeMembers can receive events while the screen is
        // open; unregistered in onDestroy.
        EventBus.getDefault().register(this)
        val padding = DisplayUtil.dp2px(16f)
        val paddingTop = DisplayUtil.dp2px(14f)
        // Five columns, so profile tiles and the trailing add and remove tiles wrap in rows of
        // five.
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(this, 5)
        // Border adds 14dp above and 30dp below the grid with no side inset; items are spaced by
        // setSize.
        pullView.swipeRecyclerView.addItemDecoration(
            GridDecoration(this)
                .setBorder(0, paddingTop, 0, DisplayUtil.dp2px(30f))
                .setSize(0f, 11f))
        // Inflated against the RecyclerView for layout params but not attached, because
        // addFooterView attaches it.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_team_manager, pullView.swipeRecyclerView, false)
        pullView.swipeRecyclerView.addFooterView(footerView)
        adapter = MemberAdapter()
        pullView.adapter = adapter
        val friendAccounts = intent.getStringArrayListExtra("friendAccounts")
        // A null or empty list means manage mode; any selected account switches to create mode.
        if (friendAccounts.isNullOrEmpty()) {
            titleHelper.showTitle(true, "群聊管理")
            // Member list and team info load independently, and either callback may finish first.
            getTeamList()
            getTeamInfo()
        } else {
            titleHelper.showTitle(true, "新建群")
            // Shows the chosen friends' profiles before the team exists.
            getUserListByYunxinids(friendAccounts.toStr())
            footerView.btnExit.text = "创建群聊"
            footerView.btnExit.setOnClickListener {
                // Name is checked before intro, and the field's hint text doubles as the toast
                // message.
                if (et_team_Name.text.toString().isEmpty()) {
                    showToast(et_team_Name.hint.toString())
                } else if (tvIntro.text.toString().isEmpty()) {
                    showToast(tvIntro.hint.toString())
                } else {
                    // Normal team type with Free verification lets anyone join without approval.
                    val type: TeamTypeEnum = TeamTypeEnum.Normal //创建群的类型
                    val fields = HashMap<TeamFieldEnum, Serializable>()
                    fields[TeamFieldEnum.Name] = et_team_Name.text.toString()  //群名
                    fields[TeamFieldEnum.Introduce] = tvIntro.text.toString()  //群介绍
                    fields[TeamFieldEnum.VerifyType] = VerifyTypeEnum.Free // 验证方式-(允许任何人加入)

                    // The same selected accounts are passed as the initial members of the new
                    // team.
                    val stringArrayListExtra = intent.getStringArrayListExtra("friendAccounts")
                    val createTeam = NIMClient.getService(TeamService::class.java).
                        createTeam(fields, type, "", stringArrayListExtra)
                    createTeam.setCallback(object : RequestCallback<CreateTeamResult> {
                        override fun onSuccess(createTeamResult: CreateTeamResult?) {
                            showToast("创建群聊成功")
                            Log.e("CreateTeam", "创建群聊成功")
                            // Other screens can react to creation through this event before this
                            // one closes.
                            EventBus.getDefault().post(createTeamEvent())
                            finish()
                        }

                        // Failure and exception only toast and log, leaving the screen open so the
                        // user can press the button again.
                        override fun onFailed(code: Int) {
                            showToast("创建群聊失败")
                            Log.e("CreateTeam", "创建群聊失败")
                        }

                        override fun onException(exception: Throwable?) {
                            showToast("创建群聊错误")
                            Log.e("CreateTeam", "创建群聊错误")
                        }
                    })
                }
            }
        }
    }


    /**
     * Loads team member accounts and forwards them as one batch to the profile lookup. The wrapper
     * funnels every outcome into onResult; code and exception are ignored. A null or empty result
     * starts no lookup, so the grid keeps only its add and remove tiles.
     */
    private fun getTeamList() {
        NIMClient.getService(TeamService::class.java).queryMemberList(teamId).
            setCallback(object : RequestCallbackWrapper<List<TeamMember>>() {
                override fun onResult(code: Int, result: List<TeamMember>?,
                                      exception: Throwable?) {
                    val list = mutableListOf<String>()
                    list.clear()
                    result?.let {
                        result.forEachIndexed { index, teamMember ->
                            run {
                                val account = teamMember.account
                                list.add(account)
                                // Fires once, on the last member, so one HTTP request carries all
                                // accounts; with three members it triggers at index 2.
                                if (index + 1 == result.size) {
                                    getUserListByYunxinids(list.toStr())
                                }
                            }
                        }
                    }
                }
            })
    }

    /**
     * Fetches team details, fills the footer fields and wires the save and exit actions by role.
     * Only a fetch failure is reported to the user.
     */
    private fun getTeamInfo() {
        NIMClient.getService(TeamService::class.java).searchTeam(teamId)
            .setCallback(object : RequestCallback<Team> {
                override fun onSuccess(team: Team) {
                    teamInfo = team
                    footerView.et_team_Name.setText(team.name)
                    footerView.tvIntro.setText(team.introduce)
                    // The creator gets a Save action in the title bar; everyone else gets
                    // read-only name and intro fields.
                    if (team.creator == MyApplication.loginData?.yunxinId) {
                        titleHelper.showRightText(true, "保存")
                        titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
                        // Sends both fields even if unchanged and closes on success; failure and
                        // exception do nothing, so the screen stays open.
                        titleHelper.tvRight?.setOnClickListener {
                            val fields = HashMap<TeamFieldEnum, Serializable>()
                            fields[TeamFieldEnum.Name] = footerView.et_team_Name.text.toString()  //群名
                            fields[TeamFieldEnum.Introduce] = footerView.tvIntro.text.toString()  //群介绍
                            NIMClient.getService(TeamService::class.java).
                                updateTeamFields(teamId, fields).setCallback(object :
                                RequestCallback<Void?> {
                                override fun onSuccess(param: Void?) {
                                    finish()
                                }
                                override fun onFailed(code: Int) {}
                                override fun onException(exception: Throwable?) {}
                            })
                        }
                    } else {
                        footerView.et_team_Name.isEnabled = false
                        footerView.tvIntro.isEnabled = false
                    }
                    // Each click compares the creator captured from this search with the logged-in
                    // yunxinId to choose between dismissing and quitting.
                    footerView.btnExit.setOnClickListener {
                        if (team.creator == MyApplication.loginData?.yunxinId) {     //解散群
                            NIMClient.getService(TeamService::class.java).
                                dismissTeam(teamId).setCallback(object : RequestCallback<Void?> {
                                    override fun onSuccess(param: Void?) {
                                        // After the team is gone, its recent-contact entry and
                                        // local chat history are removed so the session list no
                                        // longer shows it.
                                        val msgService = NIMClient.getService(MsgService::class.java)
                                        msgService.deleteRecentContact2(teamId, SessionTypeEnum.Team)
                                        msgService.clearChattingHistory(teamId, SessionTypeEnum.Team)
                                        finish()
                                        Log.e("jiesan", "解散群成功")
                                    }
                                    override fun onFailed(code: Int) {
                                        Log.e("jiesan", "解散群失败")
                                    }
                                    override fun onException(exception: Throwable?) {
                                        Log.e("jiesan", "解散群错误")
                                    }
                                })
                        } else {    //退群
                            NIMClient.getService(TeamService::class.java).
                                quitTeam(teamId).setCallback(object : RequestCallback<Void?> {
                                    override fun onSuccess(param: Void?) {
                                        // Quitting cleans up the recent-contact entry and local
                                        // history the same way dismissal does.
                                        val msgService = NIMClient.getService(MsgService::class.java)
                                        msgService.deleteRecentContact2(teamId, SessionTypeEnum.Team)
                                        msgService.clearChattingHistory(teamId, SessionTypeEnum.Team)
                                        finish()
                                        Log.e("tuiqun", "退群成功")
                                    }

                                    override fun onFailed(code: Int) {
                                        Log.e("tuiqun", "退群失败")
                                    }

                                    override fun onException(exception: Throwable?) {
                                        Log.e("tuiqun", "退群错误")
                                    }
                                })
                        }
                    }
                }

                override fun onFailed(code: Int) {
                    showToast("获取群组信息失败")
                }

                override fun onException(exception: Throwable) {
                    showToast("获取群组信息错误")
                }
            })
    }

    /**
     * Puts the account string into the yunxinids query parameter and posts an empty JSON body
     * through jsonHttp. Success requires the request flag, a parsed bean and httpCheck, after
     * which the adapter data is replaced with bean.result. Any other case closes the loading
     * dialog and shows the error.
     */
    private fun getUserListByYunxinids(yunxinids: String?) {
        val params = HashMap<String, Any?>()
        params["yunxinids"] = yunxinids
        jsonHttp(HttpConfig.createUrl("http://api.example:8090/wenda/api/appUser/getUserListByYunxinids",
            params), JsonObject(), { isSuccess, result ->
            val bean = JsonUtil.getBean(result, PersonalListBean::class.java)
            if (isSuccess&&bean!=null&&bean.httpCheck()) {
                adapter.resetNotify(bean.result)
            } else {
                closeLoadingDialog()
                showError(result, bean)
            }
        })
    }

    /**
     * Closes this screen when a member-change event arrives, so opening it again reloads members.
     */
    @Subscribe
    fun changeMembers(event: ContactsSelectUi.changeMembersEvent) {
        finish()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Marker event with no fields, posted only after a team is created successfully.
     */
    class createTeamEvent


    /**
     * Inner class so tile clicks can read the activity's intent, teamId and teamInfo and call
     * finish.
     */
    inner class MemberAdapter : BaseRecyclerAdapter<PersonalListBean.Personal>(this@TeamManagerUI) {

        override fun getItemCount(): Int {
            // Two extra positions hold the add and remove tiles; three profiles give five items,
            // with tiles at positions 3 and 4.
            return super.getItemCount()+2
        }

        /**
         * Every type uses the same layout. Types 1 and 2 get their icon and click listener once
         * here, while type 0 is filled later in bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).
                inflate(R.layout.item_member_team, parent, false)
            when (viewType) {
                1 -> {
                    view.ivAvatar.setImageResource(R.mipmap.team_add)
                    view.tvName.visibility = View.GONE
                    view.ivAvatar.setOnClickListener {
                        val stringArrayListExtra = intent.getStringArrayListExtra("friendAccounts")
                        // Manage mode opens contact selection with "0" to add members; create mode
                        // finishes and returns to the previous screen.
                        if (stringArrayListExtra.isNullOrEmpty()) {
                            ContactsSelectUi.start(mContext, teamId, "0")
                        } else {
                            finish()
                        }
                    }
                }
                2 -> {
                    view.ivAvatar.setImageResource(R.mipmap.team_reduce)
                    view.tvName.visibility = View.GONE
                    view.ivAvatar.setMultipleClick({
                        val stringArrayListExtra = intent.getStringArrayListExtra("friendAccounts")
                        if (stringArrayListExtra.isNullOrEmpty()) {
                            // Only the creator may open selection with "1" to remove members;
                            // others get a toast instead.
                            if (teamInfo?.creator == MyApplication.loginData?.yunxinId) {
                                ContactsSelectUi.start(mContext, teamId, "1")
                            } else {
                                showToast("您不是群主，无法移除成员")
                            }
                        } else {
                            finish()
                        }
                    })
                }
            }
            return RecyclerHolder(view)
        }

        /**
         * The two positions right after the data are the tiles. With three profiles, position 3 is
         * type 1 and 4 is type 2. Null data counts as size 0, making positions 0 and 1 the tiles.
         */
        override fun getItemViewType(position: Int): Int {
            val size = datas?.size?:0
            return when (position) {
                size -> 1
                size+1 -> 2
                else -> 0
            }
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // Tile positions have no bean, so base binding is skipped for them.
            when (getItemViewType(position)) {
                1, 2 -> { }
                else -> super.onBindViewHolder(holder, position)
            }
        }

        /**
         * Fills a profile tile with the nickname and loads the avatar URL into ivAvatar.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: PersonalListBean.Personal) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.tvName.text = bean.nickName
            val avatarUrl = bean.imgUrl //头像
            GlideUtil.loadAvatar(mContext, avatarUrl, holder.itemView.ivAvatar)
        }

    }

    companion object {
        /**
         * Packs the team id and optional accounts into the intent. A non-null list must be an
         * ArrayList, since it is cast rather than copied; null selects manage mode.
         */
        fun startUI(context: Context, id: String?,
                    friendAccounts: List<String>? = null,) {
            val intent = Intent(context, TeamManagerUI::class.java)
            intent.putExtra("ID", id)
            intent.putStringArrayListExtra("friendAccounts", friendAccounts as ArrayList<String>?)
            context.startActivity(intent)
        }
    }

}
