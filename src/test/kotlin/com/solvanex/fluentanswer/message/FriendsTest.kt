/*
 * Robolectric tests for friend requests, made from a user's profile and answered either in the
 * new-friends list or on the requester's profile. ask signs the sender in, opens the target's
 * profile in request mode and waits for the success toast. The tests then switch users with signIn
 * and read contacts, request rows and server request statuses. Two tests rebind recycled request
 * rows to other positions, so a row's button must act on the request it currently shows.
 */
package com.solvanex.fluentanswer.message

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.message.ui.ContactsListUi
import com.solvanex.fluentanswer.message.ui.NewFriendsUi
import com.solvanex.fluentanswer.support.TestUser
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FriendsTest {

    /**
     * "Type" picks the profile mode: "1" offers to add the user, while "0" with a "FriendId"
     * request id offers to accept or reject that request.
     */
    private fun profile(of: TestUser, type: String, requestId: String? = null) = launch<UserDetailsUI>(
        Intent(RuntimeEnvironment.getApplication(), UserDetailsUI::class.java)
            .putExtra("ID", of.data.yunxinId).putExtra("Type", type).putExtra("FriendId", requestId))

    /** [from] asks [to] from [to]'s profile, as a user does. */
    private fun ask(from: TestUser, to: TestUser) {
        signIn(from)
        // Clears earlier toasts so a success toast from a previous ask cannot satisfy the wait
        // below.
        ShadowToast.reset()
        val ui = profile(to, "1")
        // The add button gets its listener only once the profile has loaded.
        waitUntil { ui.findViewById<View>(R.id.user_add)?.hasOnClickListeners() == true }
        ui.clickText("添加好友")
        waitUntil { latestToast() == "发送好友请求成功" }
    }

    /**
     * The wait ensures the contacts screen has built its header before callers read it.
     */
    private fun contacts(): ContactsListUi = launch<ContactsListUi>().also { ui ->
        waitUntil { ui.findViewById<TextView>(R.id.message_tv1) != null }
    }

    @Test
    fun requestAcceptedInNewFriendsMakesFriendsOnBothSides() {
        val (me, other) = registerUser() to registerUser()
        ask(me, other)

        signIn(other)
        val hub = contacts()
        // The red badge shows a pending request for the receiver.
        waitUntil { hub.findViewById<View>(R.id.tv_red).visibility == View.VISIBLE }
        hub.clickText("新的朋友")
        val requests = next<NewFriendsUi>(hub)
        waitUntil { requests.texts().contains(me.nickName) }
        requests.clickText("同意")
        waitUntil { latestToast() == "同意添加好友成功" }
        assertEquals("已添加", requests.findViewById<TextView>(R.id.btn_add).text.toString())

        val after = contacts()
        // After accepting, the requester is listed as a contact and the badge is gone.
        waitUntil { after.texts().contains(me.nickName) && after.findViewById<View>(R.id.tv_red).visibility == View.GONE }
        signIn(me)
        val mine = contacts()
        waitUntil { mine.texts().contains(other.nickName) }
    }

    /** A request row bound again follows its request: an accepted one stays accepted, and it no longer accepts the request it showed before. */
    @Test
    fun reboundRequestRowsFollowTheirOwnRequest() {
        val (me, first, second) = Triple(registerUser("收件人"), registerUser("甲"), registerUser("乙"))
        ask(first, me)
        ask(second, me)
        signIn(me)
        val requests = launch<NewFriendsUi>()
        waitUntil { requests.texts().containsAll(listOf("甲", "乙")) }
        val list = requests.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // The two rows' view holders, taken before either is rebound.
        val (accepted, pending) = listOf("甲", "乙").map { list.getChildViewHolder(rowWithText(requests.window.decorView, it)) }
        val acceptedAt = accepted.layoutPosition
        accepted.itemView.findViewById<View>(R.id.btn_add).performClick()
        waitUntil { latestToast() == "同意添加好友成功" }
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(accepted, acceptedAt)
        assertEquals("已添加", accepted.itemView.findViewById<TextView>(R.id.btn_add).text.toString())

        (list.adapter as SwipeAdapterWrapper).bindViewHolder(pending, acceptedAt)
        pending.itemView.findViewById<View>(R.id.btn_add).performClick()
        settle()
        // Lets any request the click sent finish before the server is read.
        awaitLoading()
        val statuses = me.call("appRequest/list", "pageNo" to 1, "pageSize" to 10)["result"].asJsonObject["records"].asJsonArray
            .associate { it.asJsonObject["yunxinid"].asString to it.asJsonObject["status"].asString }
        // Status "0" means the second user's request is still unanswered.
        assertEquals("0", statuses[second.data.yunxinId])
    }

    @Test
    fun profileAcceptsOrRejectsARequestByItsType() {
        val (me, accepted, rejected) = Triple(registerUser(), registerUser(), registerUser())
        ask(accepted, me)
        ask(rejected, me)
        signIn(me)
        // Maps each requester's yunxin id to the id of their request, which the profile needs to
        // answer it.
        val ids = me.call("appRequest/list", "pageNo" to 1, "pageSize" to 10)["result"].asJsonObject["records"].asJsonArray
            .associate { it.asJsonObject["yunxinid"].asString to it.asJsonObject["id"].asString }

        val rejecting = profile(rejected, "0", ids[rejected.data.yunxinId])
        rejecting.clickText("拒绝")
        waitUntil { latestToast() == "拒绝添加好友成功" }
        val accepting = profile(accepted, "0", ids[accepted.data.yunxinId])
        accepting.clickText("同意")
        waitUntil { latestToast() == "同意添加好友成功" }
        // After accepting, the profile offers to send a message.
        waitUntil { accepting.texts().contains("发送消息") }

        val hub = contacts()
        waitUntil { hub.texts().contains(accepted.nickName) }
        // A rejected requester never becomes a contact.
        assertEquals(false, hub.texts().contains(rejected.nickName))
        hub.clickText("新的朋友")
        val requests = next<NewFriendsUi>(hub)
        waitUntil { requests.texts().containsAll(listOf("已添加", "已拒绝")) }
    }
}
