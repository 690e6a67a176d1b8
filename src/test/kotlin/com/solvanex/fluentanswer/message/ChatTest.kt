/*
 * Robolectric tests for one-to-one chats in the messaging UI: sending text, sharing goods cards,
 * the right header button chosen by the menu type, and permission prompts before chat actions.
 * chatFromContacts reaches a chat the way a user does, via the contacts list. chat instead starts
 * ChatUI through NimUIKit with an optional "menuType" extra and builds the activity from the
 * intent the application recorded. started pops the next intent an activity launched, so each
 * assertion consumes the launch it checks.
 */
package com.solvanex.fluentanswer.message

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.content.Intent
import android.view.View
import com.netease.im.ui.ChatUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mall.ui.GoodsShareUi
import com.solvanex.fluentanswer.message.ui.ContactsListUi
import com.solvanex.fluentanswer.mine.ui.MyQuestioningUI
import com.solvanex.fluentanswer.support.TestUser
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.friends
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.send
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * Both NimUIKit.startChatUI and the permission grants go through this application context.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Clicking the friend's nickname in the contacts list opens the chat with that friend.
     */
    private fun chatFromContacts(with: TestUser): ChatUI {
        val contacts = launch<ContactsListUi>()
        contacts.clickText(with.nickName)
        return next(contacts)
    }

    /** The friend's recent sessions (the message tab) show [texts]. */
    private fun sessionsOf(user: TestUser, vararg texts: String) {
        signIn(user)
        // Index 2 opens the home screen on its message tab.
        val home = launch<AppHomeUI>(Intent(app, AppHomeUI::class.java).putExtra("Index", 2))
        waitUntil { home.texts().containsAll(texts.toList()) }
    }

    /** Opens a chat as the app's chat-jump listener does, with [menuType] in its extras. */
    private fun chat(with: String, menuType: String?): ChatUI {
        NimUIKit.startChatUI(app, SessionTypeEnum.P2P, with, menuType?.let { mapOf("menuType" to it) } ?: emptyMap())
        // Robolectric records the application's startActivity instead of running it, so the chat
        // is built by hand from that intent and taken through setup.
        return Robolectric.buildActivity(ChatUI::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /**
     * nextStartedActivity removes the intent it returns, so a second call sees only later
     * launches.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity

    @Test
    fun textSentFromContactsReachesTheFriendsSessions() {
        val (me, friend) = friends()
        val chat = chatFromContacts(friend)
        chat.send("你好，在吗")
        waitUntil { chat.texts().contains("你好，在吗") }
        sessionsOf(friend, me.nickName, "你好，在吗")
    }

    @Test
    fun sharedGoodsShowsAsACardThatOpensTheGoods() {
        val (me, friend) = friends()
        // Publishes goods as me. The returned id is what the shared card must carry back in its
        // "GoodsId" extra.
        val goods = me.call("appGoods/add", "typeId" to 1, "goodsTitle" to "二手吉他", "mianUrl" to "g.png",
            "goodsNum" to 1, "goodsPrice" to "350")["result"].asJsonObject["id"].asString
        val detail = launch<GoodsDetailsUI>(Intent(app, GoodsDetailsUI::class.java).putExtra("GoodsId", goods))
        waitUntil { detail.texts().contains("二手吉他") }
        // The more button on the goods page opens the share screen, where picking the friend sends
        // the goods to them.
        detail.findViewById<View>(com.base.library.R.id.btnMore).performClick()
        next<GoodsShareUi>(detail).clickText(friend.nickName)

        val chat = chatFromContacts(friend)
        // The card shows the goods title and its price formatted with two decimals.
        waitUntil { chat.texts().containsAll(listOf("二手吉他", "¥350.00")) }
        chat.clickText("二手吉他")
        assertEquals(goods, started(chat).getStringExtra("GoodsId"))
        // In the friend's session list a goods card is summarised as "[商品]" rather than by its
        // title.
        sessionsOf(friend, me.nickName, "[商品]")
    }

    @Test
    fun rightButtonFollowsTheMenuType() {
        val (me, friend) = friends()
        val id = friend.data.yunxinId!!
        // With menuType "userInfo" the right header button reads "好友主页" and opens the friend's
        // profile, keyed by their yunxin id.
        val profile = chat(id, "userInfo")
        profile.clickText("好友主页")
        started(profile).let {
            assertEquals(UserDetailsUI::class.java.name, it.component!!.className)
            assertEquals(id, it.getStringExtra("ID"))
        }
        // "closely" makes me the asker and the friend the answerer; "ansclosely" swaps them. The
        // button passes these as "quesid" and "ID" to MyQuestioningUI.
        for ((type, asker, answerer) in listOf(Triple("closely", me.data.yunxinId, id), Triple("ansclosely", id, me.data.yunxinId))) {
            val ui = chat(id, type)
            ui.findViewById<View>(com.base.library.R.id.ivRight).performClick()
            started(ui).let {
                assertEquals(MyQuestioningUI::class.java.name, it.component!!.className)
                assertEquals(asker to answerer, it.getStringExtra("quesid") to it.getStringExtra("ID"))
            }
        }
        val plain = chat(id, null)
        // Without a menu type the right button is hidden.
        assertEquals(View.GONE, plain.findViewById<View>(com.base.library.R.id.ivRight).visibility)

        // Once login data is cleared, starting a chat sends the user to LoginUI instead.
        MyApplication.saveLoginData(app, null)
        NimUIKit.startChatUI(app, SessionTypeEnum.P2P, id, emptyMap())
        assertEquals(LoginUI::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun chatActionsAskForPermissionsFirst() {
        val friend = friends().second
        val chat = chatFromContacts(friend)
        chat.clickText("图片")
        // Robolectric records a permission request as a started activity with this action, so the
        // image action asks before doing anything else.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(chat).action)
        val request = shadowOf(chat).lastRequestedPermission
        assertTrue(Manifest.permission.CAMERA in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Reports every requested permission as granted back to the chat, after which the image
        // action opens the content picker.
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(Intent.ACTION_GET_CONTENT, started(chat).action)

        // Location permissions are granted up front, so the location action sends its message
        // without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        chat.clickText("位置")
        waitUntil { chat.texts().contains("[位置] 上海市上海市黄浦区") }
    }
}
