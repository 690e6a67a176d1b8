/*
 * Shows the user's chat teams in a pull-to-refresh list and reloads that list when a team-creation
 * event arrives on EventBus. Each row shows the team name, opens the team chat when tapped, and
 * fills a nine-grid avatar. The avatar is built in steps: query the team's members, turn their
 * accounts into one string, send an HTTP lookup for the matching user records, then pass the image
 * URLs to the grid. The grid's tag holds the team id of the row's current binding, and each async
 * reply checks it so a recycled row never shows another team's avatars. EventBus registration in
 * onCreate is paired with unregistration in onDestroy.
 */
package com.solvanex.fluentanswer.message.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.showError
import com.base.library.showToast
import com.base.library.toStr
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.view.NineGridImageView
import com.solvanex.fluentanswer.view.NineGridImageViewAdapter
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember

import kotlinx.android.synthetic.main.ui_layout_pullview.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GroupListUI : WhiteActionBarUI() {
    /**
     * Assigned in onCreate and reset with the full team list by both team queries.
     */
    private lateinit var adapter: GroupListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "群聊")
        titleHelper.showRightImage(true, R.mipmap.title_icon_plus)
        EventBus.getDefault().register(this)
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setDivider(android.R.color.white, R.color.divider, DisplayUtil.dp2px(0.5f),DisplayUtil.dp2px(15f)))
        // attachToRoot is false, so this view is not added to pullView here; it is handed to
        // setAdapter instead.
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无群聊"
        adapter = GroupListAdapter()
        pullView.setAdapter(adapter, emptyView)
        // The query is asynchronous. Failure and exception only show a toast, so the adapter keeps
        // whatever it held before.
        NIMClient.getService(TeamService::class.java).queryTeamList().setCallback(object : RequestCallback<List<Team>> {
            override fun onSuccess(param: List<Team>) {
                Log.e("aaa", "获取群聊列表成功")
                adapter.resetNotify(param)
            }

            override fun onFailed(code: Int) {
                this@GroupListUI.showToast("获取群聊列表失败")
            }

            override fun onException(exception: Throwable?) {
                this@GroupListUI.showToast("获取群聊列表错误")
            }

        })
    }

    /**
     * The event's payload is never read: any createTeamEvent reruns the full team query and resets
     * the adapter. With no threadMode given, EventBus calls this on the posting thread.
     */
    @Subscribe
    fun teamCreated(createTeamEvent: TeamManagerUI.createTeamEvent) {
        NIMClient.getService(TeamService::class.java).queryTeamList().setCallback(object : RequestCallback<List<Team>> {
            override fun onSuccess(param: List<Team>) {
                Log.e("aaa", "获取群聊列表成功")
                adapter.resetNotify(param)
            }

            override fun onFailed(code: Int) {
                this@GroupListUI.showToast("获取群聊列表失败")
            }

            override fun onException(exception: Throwable?) {
                this@GroupListUI.showToast("获取群聊列表错误")
            }

        })
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Called for the right title image that onCreate shows; it starts ContactsSelectUi with an
     * empty string argument.
     */
    override fun rightClick(v: View) {
        ContactsSelectUi.start(this, "")
    }

    /**
     * Inner class so it can use the activity as its context and call getUserListByYunxinids.
     */
    inner class GroupListAdapter : BaseRecyclerAdapter<Team>(this@GroupListUI) {
        /**
         * One instance is shared by every row's grid. It only says how each path is drawn, here
         * through GlideUtil with the adapter's mContext.
         */
        var mAdapter: NineGridImageViewAdapter<String> = object : NineGridImageViewAdapter<String>() {
            protected override fun onDisplayImage(context: Context, imageView: ImageView, path:String) {
               GlideUtil.load(mContext,path,imageView)
            }
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_list, parent, false))
        }

        /**
         * The adapter, the gap and the tag are set on every bind, because a recycled holder may
         * have been bound to another team.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Team) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.name
            Log.e("Teamlist", bean.id)
            holder.itemView.findViewById<NineGridImageView<String>>(R.id.groupAvatar).setAdapter(mAdapter)
            holder.itemView.findViewById<NineGridImageView<String>>(R.id.groupAvatar).setGap(10)
            holder.itemView.findViewById<NineGridImageView<String>>(R.id.groupAvatar).tag = bean.id // the team the grid shows now
            // The listener captures this bind's bean.id, so a tap always opens the team the row
            // shows now.
            holder.itemView.setOnClickListener {
                NimUIKit.startChatUI(mContext, SessionTypeEnum.Team, bean.id)
            }
            // Member accounts are queried on every bind. A null or empty result requests no
            // avatars, so the grid keeps whatever it showed before; a reply for a team the row
            // no longer shows is dropped.
            NIMClient.getService(TeamService::class.java).queryMemberList(bean.id).setCallback(object : RequestCallbackWrapper<List<TeamMember>>(){
                override fun onResult(code: Int, result: List<TeamMember>?, exception: Throwable?) {
                    if (holder.itemView.findViewById<NineGridImageView<String>>(R.id.groupAvatar).tag != bean.id) return
                    val list = ArrayList<String>()
                    list.clear()
                    result?.apply {
                        // Example: with three members, the lookup fires when index 2 is added (2 +
                        // 1 == 3). This means exactly one lookup per non-empty result, holding all
                        // accounts.
                        forEachIndexed { index, teamMember ->
                            list.add(teamMember.account)
                            // Once every member account is collected, load the group avatars
                            if (index + 1 == size) {
                                // toStr turns the collected accounts into the single string sent
                                // as yunxinids.
                                getUserListByYunxinids(list.toStr(), holder.itemView.findViewById<NineGridImageView<String>>(R.id.groupAvatar))
                            }
                        }
                    }
                }

            })
        }
    }

    /**
     * Looks up user records for the given accounts and fills teamRv with their image URLs in the
     * order the server returns them.
     */
    fun getUserListByYunxinids(ids: String, teamRv: NineGridImageView<String>) {
        val params: MutableMap<String, Any> = HashMap()
        params["yunxinids"] = ids
        // HttpConfig.createUrl attaches params to the endpoint, and the request body is an empty
        // JsonObject.
        val url = HttpConfig.createUrl("http://api.example:8090/wenda/api/appUser/getUserListByYunxinids", params)
        val userlogolist: MutableList<String> = ArrayList()
        // Captured when the request is made and compared again when the reply arrives. If the row
        // has been rebound to another team in the meantime, the grid is left alone.
        val team = teamRv.tag
        jsonHttp(url, JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, PersonalListBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                userlogolist.clear()
                val people = bean.result
                people?.apply {
                    forEachIndexed { index, personal ->
                        userlogolist.add(personal.imgUrl ?: "")
                        // Example: with four users, the images are set once, after the fourth add.
                        // A null or empty result never reaches setImagesData, so the grid keeps
                        // its previous images.
                        if (index + 1 == bean.result?.size && teamRv.tag == team) {
                            teamRv.setImagesData(userlogolist)
                        }
                    }
                }
                Log.e("logo", userlogolist.size.toString())
            } else {
                // On any failed or unchecked reply the grid is left untouched; only the loading
                // dialog is closed and the error shown.
                closeLoadingDialog()
                showError(result, bean)
            }
        })
    }
}
