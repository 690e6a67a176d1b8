/*
 * Shows a chat screen for either a one-to-one or a team session, built from the account, session
 * type and customization that start puts into the intent. onCreate reads those extras before
 * anything else and attaches a MessageFragment, or a TeamMessageFragment for teams. It then sets
 * up the title bar and registers NimUIKit observers for that session type, which onDestroy
 * unregisters by passing false. Observer callbacks and the team lookup end in friendChangeUpdate
 * or updateTeamInfo, which refresh the message list and the title. Media and voice actions run
 * only after their permissions are granted, and the right title button routes by session type and
 * the customization's menuType extra.
 */
package com.netease.im.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentTransaction
import com.base.library.AppManager
import com.base.library.R
import com.base.library.permission.PermissionHandler
import com.base.library.showToast
import com.base.library.utils.LogUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.message.ui.TeamManagerUI
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.team.TeamDataChangedObserver
import com.netease.nim.uikit.api.model.team.TeamMemberDataChangedObserver
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nim.uikit.business.session.actions.LocationAction
import com.netease.nim.uikit.business.session.actions.PickImageAction
import com.netease.nim.uikit.business.session.actions.VideoAction
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nim.uikit.business.session.fragment.TeamMessageFragment
import com.netease.nim.uikit.business.session.module.input.InputPanel
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.extend.ActionPermissionRequest
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember

class ChatUI : WhiteActionBarUI(){



    /**
     * lateinit, set only in onCreate from the "account" extra; the observers and rightClick read
     * it, so touching it before onCreate throws.
     */
    private lateinit var sessionId: String // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
    private lateinit var type: SessionTypeEnum // 聊天类型，单聊或群组
    private var customization: SessionCustomization? = null // 个性化配置类
    /**
     * Stays null until requestTeamInfo or a team observer resolves it; onUpdateTeams ignores all
     * updates while it is null.
     */
    private var team: Team? = null
    /**
     * Nullable so that observer and result callbacks can use safe calls; onCreate assigns it right
     * after super.onCreate.
     */
    private var messageFragment: MessageFragment? = null

    companion object {
        /**
         * Finishes every ChatUI tracked by AppManager first, so the earlier chat screen closes
         * before the new one opens. NEW_TASK lets a non-Activity context start it. The extra keys
         * must match the ones read in onCreate.
         */
        fun start(context: Context, contactId: String?, type: SessionTypeEnum, customization: SessionCustomization?) {
            for (activity in AppManager.activities) { //关闭已经开启的ChatUI
                if (activity is ChatUI) {
                    activity.finish()
                }
            }
            val intent = Intent(context, ChatUI::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("account", contactId)
            intent.putExtra("customization", customization)
            intent.putExtra("type",type)
            context.startActivity(intent)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.getSkipDispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A missing "account" extra throws at the !!, and a missing "type" fails the cast, so
        // callers must go through start or set both extras.
        sessionId = intent.getStringExtra("account")!!
        type = intent.getSerializableExtra("type") as SessionTypeEnum
        customization = intent.getSerializableExtra("customization") as SessionCustomization?
        super.onCreate(savedInstanceState)

        setContentView(com.solvanex.fluentanswer.R.layout.ui_chat)

        SoftKeyInputHidWidget.assistActivity(this);
        titleHelper.showBack(true,0)
        // 初始化消息列表
        messageFragment = createMessageFragment()
        // 单聊特例话数据，包括个人信息，
        when (type) {
            SessionTypeEnum.P2P -> {
                titleHelper.showTitle(true,
                    UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
                // Default colour for the right text; the "userInfo" branch below overrides it with
                // #333333.
                titleHelper.tvRight?.setTextColor(Color.parseColor("#123456"))
                // With a null customization or no "menuType" key, this is null and falls to else,
                // so no right control is shown. rightClick reads the same key, so the control
                // shown here and the action taken there stay in step.
                val menuType = customization?.extras?.get("menuType")
                when(menuType){
                    "userInfo"->{
                        //显示用户详情主页
                        titleHelper.showRightText(true,"好友主页")
                        titleHelper.tvRight?.setTextColor(Color.parseColor("#333333"))
                    }
                    "closely"->{
                        titleHelper.showRightImage(true,com.solvanex.fluentanswer.R.mipmap.title_icon_more)
                    }
                    "ansclosely"->{
                        titleHelper.showRightImage(true,com.solvanex.fluentanswer.R.mipmap.title_icon_more)
                    }
                    "question"->{
                    }
                    else ->{

                    }
                }
                // Passing true registers; onDestroy passes false with these same instances to
                // unregister, so the observers must be the same objects for both calls.
                NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, true)
                NimUIKit.getUserInfoObservable().registerObserver(infoObserver,true)
            }
            SessionTypeEnum.Team -> {
                titleHelper.showRightImage(true,com.solvanex.fluentanswer.R.mipmap.title_icon_more)
                NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, true)
                NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, true)
                // Fills team and the "name(count人)" title from the cache or a fetch.
                requestTeamInfo()
            }
            else -> {

            }
        }


    }
    // 群成员改变通知监听
    private val teamMemberDataChangedObserver: TeamMemberDataChangedObserver =
        object : TeamMemberDataChangedObserver {
            // Any member update redraws the whole message list; removals are ignored.
            override fun onUpdateTeamMember(members: List<TeamMember>) {
                messageFragment?.refreshMessageList()
            }

            override fun onRemoveTeamMember(member: List<TeamMember>) {
            }
        }
    // 用户信息改变通知监听
    private val infoObserver: UserInfoObserver = object : UserInfoObserver {
        override fun onUserInfoChanged(list: List<String>) {
            // Only changes that include this chat's account refresh the screen; updates for other
            // users are dropped.
            if(list.contains(sessionId)){
                friendChangeUpdate()
            }

        }
    }
    // 好友关系改变通知监听
    private val friendDataChangedObserver: ContactChangedObserver = object : ContactChangedObserver {
        // Unlike infoObserver, none of the four contact events filter by sessionId, so a change
        // for any account refreshes this screen.
        override fun onAddedOrUpdatedFriends(accounts: List<String>) {
            friendChangeUpdate()
        }

        override fun onDeletedFriends(accounts: List<String>) {
            friendChangeUpdate()
        }

        override fun onAddUserToBlackList(account: List<String>) {
           friendChangeUpdate()
        }

        override fun onRemoveUserFromBlackList(account: List<String>) {
           friendChangeUpdate()
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the branches in onCreate so each observer registered there is unregistered here.
        when (type) {
            SessionTypeEnum.P2P -> {
                NimUIKit.getContactChangedObservable().registerObserver(friendDataChangedObserver, false)
                NimUIKit.getUserInfoObservable().registerObserver(infoObserver,false)
            }
            SessionTypeEnum.Team -> {
                NimUIKit.getTeamChangedObservable().registerTeamDataChangedObserver(teamDataChangedObserver, false)
                NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, false)
                requestTeamInfo()
            }
            else -> {

            }
        }
    }
    // 群信息变动通知和移除群的监听事件
    private val teamDataChangedObserver: TeamDataChangedObserver = object : TeamDataChangedObserver {

        // Matches the changed teams by id against the current team and applies only the first
        // match.
        override fun onUpdateTeams(teams: List<Team>) {
            if (team == null) {
                return
            }
            for (t in teams) {
                if (t.id == team!!.id) {
                    updateTeamInfo(t)
                    break
                }
            }
        }

        override fun onRemoveTeam(team: Team) {
            if (team.id == this@ChatUI.team?.id) {
                updateTeamInfo(team)
            }
        }
    }

    /**
     * The fragment receives all intent extras as its arguments, so it sees the same account, type
     * and customization. The permission request is set before the commit so action clicks go
     * through the checks below. commitAllowingStateLoss avoids a state-loss exception, and any
     * other exception is only logged, with the fragment returned either way.
     */
    private fun createMessageFragment(): MessageFragment {
       val fragment = when (type){
            SessionTypeEnum.Team -> TeamMessageFragment()
            else -> MessageFragment()
        }
        fragment.setPermissionRequest(permissionRequest)
        val bundle: Bundle? = intent.getExtras()
        fragment.setArguments(bundle)
        fragment.setContainerId(R.id.message_fragment_container)
        val transaction: FragmentTransaction = getSupportFragmentManager().beginTransaction()
        transaction.replace(fragment.getContainerId(), fragment)
        try {
            transaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            LogUtil.i("测试测试", "fragment加载异常:" + e)
        }
        return fragment
    }

    // fragment 可消费返回事件
    override fun onBackPressed() {
        // The fragment gets the first chance; true means it used the press and the activity must
        // not close.
        if (messageFragment?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }
    // 动作按钮权限检查部分
    private val permissionRequest = object : ActionPermissionRequest() {
        override fun imageActionClick(action: PickImageAction) {
            requestPermission(arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            ),
            object : PermissionHandler() {
                override fun onGranted() {
                    action.onClick(false)
                }
            })

        }

        override fun videoActionClick(action: VideoAction) {
            requestPermission(arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            ),
            object : PermissionHandler() {
                override fun onGranted() {
                    action.onClick(false)
                }
            })

        }

        // Voice input needs RECORD_AUDIO and WRITE_EXTERNAL_STORAGE before the panel switches to
        // the audio layout.
        override fun audioClick(inputPanel: InputPanel) {
            requestPermission(arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            object : PermissionHandler() {
                override fun onGranted() {
                    inputPanel.switchToAudioLayout()
                }
            })
        }

        override fun locationActionClick(action: LocationAction) {
            requestPermission(arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
            ),
            object : PermissionHandler() {
                override fun onGranted() {
                    action.onClick(false)
                }
            })

        }
    }

    /**
     * The result goes first to the fragment, which owns the pick-image and video actions, then to
     * the customization if there is one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        messageFragment?.onActivityResult(requestCode, resultCode, data)
        if (customization != null) {
            customization!!.onActivityResult(this, requestCode, resultCode, data)
        }
    }

    /**
     * Team opens team management. P2P with no menuType returns early. "closely" passes the
     * logged-in yunxinId then sessionId, while "ansclosely" passes them in the opposite order.
     * "question" does nothing.
     */
    override fun rightClick(v:View) {
        when (type){
            SessionTypeEnum.Team -> { //进去群组管理界面
                TeamManagerUI.startUI(this,sessionId,null)
            }
            SessionTypeEnum.P2P ->{
                when (customization?.extras?.get("menuType") ?:return){
                    "userInfo"->{  //好友主页
                        UserDetailsUI.startUI(this,sessionId,"1")
                    }
                    "closely"->{   //贴心
                        val loginData = MyApplication.getLoginData()
                        MyQuestioningUI.startUI(this,loginData?.yunxinId,sessionId)
                    }
                    "ansclosely"->{   //贴心回复

                       val loginData = MyApplication.getLoginData()
                        MyQuestioningUI.startUI(this,sessionId,loginData?.yunxinId)
                    }
                    "question"->{   //提问

                    }
                }
            }
            else -> {

            }
        }
        
    }

    //-----------------------------------尝试对用户、群信息变动的同步--------------------------------------------------------//
    private fun friendChangeUpdate(){
        // Redraws the list and rebuilds the title from the current user info for sessionId.
        messageFragment?.refreshMessageList()
        titleHelper.showTitle(true,
            UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
    }

    /**
     * 请求群基本信息
     */
    private fun requestTeamInfo() {
        // Uses the cached team when there is one; otherwise it fetches asynchronously and applies
        // the result in the callback. On failure it shows a toast and the title stays unchanged.
        val teamProvider = NimUIKit.getTeamProvider()
        val t: Team? = teamProvider.getTeamById(sessionId)
        if (t != null) {
            updateTeamInfo(t)
        } else {
            NimUIKit.getTeamProvider().fetchTeamById(sessionId, object : SimpleCallback<Team> {
                override fun onResult(success: Boolean, result: Team?, code: Int) {
                    if (success && result != null) {
                        updateTeamInfo(result)
                        Log.e("Team",sessionId)
                    } else {
                        showToast(this@ChatUI, "获取群信息失败")
                        Log.e("Team",sessionId)
                    }
                }
            })
        }
    }

    /**
     * Reached only from team paths, where createMessageFragment made a TeamMessageFragment, so the
     * cast holds. It stores the team and pushes it to the fragment. Title example: a team named
     * "Study" with memberCount 12 shows "Study(12人)".
     */
    private fun updateTeamInfo(team: Team) {
        this.team = team
        (messageFragment as TeamMessageFragment?)?.setTeam(team)
        titleHelper.showTitle(true, team.name + "(" + team.memberCount + "人)")
    }

}
