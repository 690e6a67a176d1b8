/*
 * Robolectric tests of MyQuestioningUI, which lists one answerer's answers to the signed-in
 * asker's questions. The first test reaches the screen as a user would, from a chat with the
 * answerer. It then rates one answer with thanks and tips another from the wallet, checking the
 * server's records and the answerer's balance. The other two tests start the screen directly, with
 * the asker's and answerer's yunxinId as the "quesid" and "ID" extras. They check that a row bound
 * again drops its earlier answer's picture block, and that voice-row MediaPlayers are released on
 * reload and on destroy.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.netease.im.ui.ChatUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.support.answer
import com.solvanex.fluentanswer.support.answers
import com.solvanex.fluentanswer.support.ask
import com.solvanex.fluentanswer.support.audioClips
import com.solvanex.fluentanswer.support.balance
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.rowWith
import com.solvanex.fluentanswer.support.setPayPassword
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.state
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.tipFromWallet
import com.solvanex.fluentanswer.support.waitUntil
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State

@RunWith(RobolectricTestRunner::class)
class MyQuestioningUITest {

    @get:Rule
    val server = FundedServer()

    @Test
    fun ratesThanksAndTipsOneAnswerersAnswers() {
        val asker = signIn(registerUser())
        asker.setPayPassword()
        val first = asker.ask("问题一")
        val second = asker.ask("问题二")
        val answerer = registerUser()
        answerer.answer(first, "回答一")
        answerer.answer(second, "回答二")
        registerUser().answer(first, "旁人的回答")

        val app = RuntimeEnvironment.getApplication()
        // The chat opens with menuType "closely" for the answerer; its started Intent is then
        // built into a real activity so that ivRight can be clicked to reach MyQuestioningUI.
        NimUIKit.startChatUI(app, SessionTypeEnum.P2P, answerer.data.yunxinId, mapOf("menuType" to "closely"))
        val chat = Robolectric.buildActivity(ChatUI::class.java, shadowOf(app).nextStartedActivity).setup().get()
        chat.findViewById<View>(R.id.ivRight).performClick()
        val ui = next<MyQuestioningUI>(chat)
        waitUntil { ui.layOut(); ui.texts().containsAll(listOf("回答一", "回答二")) }
        // The third user's answer to the same question must not be listed, so the screen keeps
        // only this answerer's answers.
        assertFalse(ui.texts().contains("旁人的回答"))

        // tv_2 starts the rating: the first pick chooses an evaluation, the second the follow-up
        // action.
        rowWith(ui, "回答一").findViewById<View>(R.id.tv_2).performClick()
        pick("满意")
        pick("说声谢谢")
        // The answer is matched by content because the first question also holds the other user's
        // answer.
        waitUntil { asker.answers(first).first { it["content"].asString == "回答一" }.has("thanks") }
        // The list is waited for again before the second row is looked up, because rating the
        // first answer may rebuild it.
        waitUntil { ui.layOut(); ui.texts().contains("回答二") }
        rowWith(ui, "回答二").findViewById<View>(R.id.tv_2).performClick()
        pick("非常满意")
        pick("打赏")
        tipFromWallet("4")
        // Worked number: the funded balance of 100.00 plus the 4 tipped gives 104.00; the
        // evaluation must also be stored on the second answer.
        waitUntil { answerer.balance() == "104.00" && asker.answers(second).single().has("evaluation") }
        // The first question has two answers, so first with a content filter is used; the second
        // has one, so single().
        assertEquals("满意", asker.answers(first).first { it["content"].asString == "回答一" }["evaluation"].asString)
        assertEquals("非常满意", asker.answers(second).single()["evaluation"].asString)
    }

    /** A row bound again from a picture answer to a text answer shows only the text. */
    @Test
    fun reboundRowShowsOnlyItsOwnAnswer() {
        val asker = signIn(registerUser())
        val answerer = registerUser()
        // The picture answer has empty content and only img1Url, so its row shows image_ll and no
        // text.
        answerer.answer(asker.ask("看图的问题"), "", "img1Url" to "p.png")
        answerer.answer(asker.ask("文字的问题"), "纯文字")
        val app = RuntimeEnvironment.getApplication()
        val ui = launch<MyQuestioningUI>(Intent(app, MyQuestioningUI::class.java)
            .putExtra("quesid", asker.data.yunxinId).putExtra("ID", answerer.data.yunxinId))
        waitUntil { ui.layOut(); ui.texts().containsAll(listOf("看图的问题", "纯文字")) }
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        val row = list.getChildViewHolder(rowWithText(ui.window.decorView, "看图的问题"))
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.image_ll).visibility)
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(row, list.getChildLayoutPosition(rowWithText(ui.window.decorView, "文字的问题")))
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.image_ll).visibility)
        assertEquals("纯文字", row.itemView.findViewById<TextView>(R.id.tvContent1).text.toString())
    }

    /** A reloaded row lets go of the players of its voice question and answer, and closing the screen lets go of the rest. */
    @Test
    fun voiceRowsLetGoOfTheirPlayers() {
        server.own() // the voice question stays out of other tests' home feed
        val players = audioClips("http://127.0.0.1/q.mp3", "http://127.0.0.1/a.mp3")
        val asker = signIn(registerUser())
        val answerer = registerUser()
        // The question and its answer each carry an audioUrl, which gives two players on the first
        // load.
        answerer.answer(asker.ask("语音问题", "audioUrl" to "http://127.0.0.1/q.mp3"), "", "audioUrl" to "http://127.0.0.1/a.mp3")
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(MyQuestioningUI::class.java, Intent(app, MyQuestioningUI::class.java)
            .putExtra("quesid", asker.data.yunxinId).putExtra("ID", answerer.data.yunxinId)).setup()
        val list = screen.get().findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { screen.get().layOut(); players.size == 2 }

        // A pull refresh binds the row again and creates two new players, four in all; the first
        // two must already be in END.
        list.pullRefreshing(true)
        waitUntil { screen.get().layOut(); players.size == 4 }
        assertEquals(listOf(State.END, State.END), players.take(2).map { it.state })
        // Destroying the activity must release the two players that are still held.
        screen.pause().stop().destroy()
        assertEquals(List(4) { State.END }, players.map { it.state })
    }
}
