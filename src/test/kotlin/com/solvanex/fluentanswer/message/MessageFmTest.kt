/*
 * Robolectric tests for the message tab on the home screen: the recent-chat list and its entries
 * for chats, contacts and system messages. Each test sends a message through the NIM MsgService as
 * one registered user, then signs in as the recipient and reads the list. messageTab opens the
 * home screen and switches to that tab, and awaitNext checks which screen a tap opened.
 */
package com.solvanex.fluentanswer.message

import android.widget.TextView
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.NoticeListUI
import com.solvanex.fluentanswer.message.ui.ContactsListUi
import com.solvanex.fluentanswer.support.awaitNext
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.tap
import com.solvanex.fluentanswer.support.waitUntil
import com.solvanex.fluentanswer.support.withText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageFmTest {

    /**
     * Opens the home screen and taps its message tab.
     */
    private fun messageTab(): AppHomeUI = launch<AppHomeUI>().also { it.tap("消息") }

    @Test
    fun showsRecentChatsAndOpensThemAndTheEntries() {
        val me = registerUser("收信人")
        signIn(registerUser("老王"))
        // Sent while signed in as the second user, so the recipient's list shows that user's
        // nickname.
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createTextMessage(me.data.yunxinId!!, SessionTypeEnum.P2P, "明天一起吃饭吗"), false)
        signIn(me)
        val home = messageTab()
        waitUntil { home.window.decorView.withText("明天一起吃饭吗") != null }
        // Tapping a recent chat opens it, and the contacts and system-message entries open their
        // own screens.
        home.tap("老王")
        awaitNext<ChatUI>(home)
        home.tap("通讯录")
        awaitNext<ContactsListUi>(home)
        home.tap("系统消息")
        awaitNext<NoticeListUI>(home)
    }

    /** A chat whose last message is a custom one this app cannot read is listed with an empty digest. */
    @Test
    fun listsAChatEndingInAnUnreadableCustomMessage() {
        val me = registerUser("收信人")
        signIn(registerUser("老李"))
        // An attachment whose JSON holds only an empty data object, which the list cannot render.
        val unreadable = object : MsgAttachment {
            override fun toJson(send: Boolean) = "{\"data\":{}}"
        }
        NIMClient.getService(MsgService::class.java)
            .sendMessage(MessageBuilder.createCustomMessage(me.data.yunxinId!!, SessionTypeEnum.P2P, unreadable), false)
        signIn(me)
        val home = messageTab()
        waitUntil { home.window.decorView.withText("老李") != null }
        // The row still lists the sender, with an empty digest.
        assertEquals("", rowWithText(home.window.decorView, "老李").findViewById<TextView>(R.id.tvContent).text.toString())
    }

    @Test
    fun guestsAreSentToLogin() {
        // No user is signed in within this test, so the system-message entry sends the user to
        // LoginUI.
        val home = messageTab()
        home.tap("系统消息")
        awaitNext<LoginUI>(home)
    }
}
