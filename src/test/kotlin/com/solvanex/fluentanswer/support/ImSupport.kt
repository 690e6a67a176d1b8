package com.solvanex.fluentanswer.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult

/** Two new users who are IM friends; [first] stays signed in. */
fun friends(first: TestUser = registerUser(), second: TestUser = registerUser()): Pair<TestUser, TestUser> {
    val friends = NIMClient.getService(FriendService::class.java)
    signIn(second)
    friends.addFriend(AddFriendData(first.data.yunxinId, VerifyType.VERIFY_REQUEST, ""))
    signIn(first)
    friends.ackAddFriendRequest(second.data.yunxinId, true)
    settle(50)
    return first to second
}

/** The visible TextView under [root] whose text is [text]. */
fun textView(root: View, text: String): TextView? = when {
    root.visibility != View.VISIBLE -> null
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Waits for [text] under the activity, then clicks it, or the nearest ancestor that listens for clicks. */
fun Activity.clickText(text: String) {
    waitUntil { textView(window.decorView, text) != null }
    var view: View = textView(window.decorView, text)!!
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
    settle(50)
}

/** A team that the signed-in user creates in the IM with [members]; its id. */
fun team(name: String, vararg members: TestUser): String {
    var id: String? = null
    NIMClient.getService(TeamService::class.java)
        .createTeam(mapOf(TeamFieldEnum.Name to name), TeamTypeEnum.Normal, "", members.map { it.data.yunxinId!! })
        .setCallback(object : RequestCallback<CreateTeamResult> {
            override fun onSuccess(param: CreateTeamResult) {
                id = param.team.id
            }

            override fun onFailed(code: Int) = throw AssertionError("createTeam failed: $code")
            override fun onException(exception: Throwable) = throw AssertionError(exception)
        })
    waitUntil { id != null }
    return id!!
}

/** Types [text] into the chat's input and sends it. */
fun Activity.send(text: String) {
    fun edit(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
    edit(window.decorView)!!.setText(text)
    clickText("发送")
}
