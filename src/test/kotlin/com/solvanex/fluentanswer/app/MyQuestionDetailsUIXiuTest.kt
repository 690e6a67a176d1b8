package com.solvanex.fluentanswer.app

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.base.library.utils.CommonUtil
import com.netease.im.ui.ChatUI
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.support.answer
import com.solvanex.fluentanswer.support.answers
import com.solvanex.fluentanswer.support.ask
import com.solvanex.fluentanswer.support.audioClips
import com.solvanex.fluentanswer.support.balance
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWith
import com.solvanex.fluentanswer.support.setPayPassword
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.state
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.tipFromWallet
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaPlayer.State
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyQuestionDetailsUIXiuTest {

    @get:Rule
    val server = FundedServer()

    private val screens = mutableListOf<ActivityController<MyQuestionDetailsUIXiu>>()

    /** Closes the screens, so they no longer reload on a tip paid in a later test. */
    @After
    fun close() = screens.forEach { it.pause().stop().destroy() }

    /**
     * Builds the screen through a controller rather than launch so the controller can be kept for
     * close. It then polls, calling layOut each time so rows get bound, until questionInfoBean is
     * set and every text in shown appears.
     */
    private fun open(qusId: String, vararg shown: String): MyQuestionDetailsUIXiu {
        val app = RuntimeEnvironment.getApplication()
        val ui = Robolectric.buildActivity(MyQuestionDetailsUIXiu::class.java, Intent(app, MyQuestionDetailsUIXiu::class.java).putExtra("ID", qusId))
            .setup().also { screens.add(it) }.get()
        waitUntil { ui.layOut(); ui.questionInfoBean != null && ui.texts().containsAll(shown.toList()) }
        return ui
    }

    /**
     * Taps the view with the given id inside the answer row that shows the text row.
     */
    private fun MyQuestionDetailsUIXiu.click(row: String, button: Int) = rowWith(this, row).findViewById<View>(button).performClick()

    @Test
    fun ratesThanksAndFollowsUpEachAnswer() {
        val asker = signIn(registerUser())
        val qusId = asker.ask("周末去哪玩")
        val hiker = registerUser()
        val hike = hiker.answer(qusId, "去爬山")
        val show = registerUser().answer(qusId, "去看展")
        val ui = open(qusId, "去爬山", "去看展")

        // Rating one row 不满意 marks only that row 已评价. The other row is then rated 满意 and thanked.
        ui.click("去爬山", R.id.tv_2)
        pick("不满意")
        waitUntil { (rowWith(ui, "去爬山").findViewById<TextView>(R.id.tv_2)).text == "已评价" }
        ui.click("去看展", R.id.tv_2)
        pick("满意")
        pick("说声谢谢")
        // Waits until the thanked answer has both thanks and evaluation stored, then checks that
        // each answer kept its own rating.
        waitUntil { asker.answers(qusId).first { it["id"].asString == show }.let { it.has("thanks") && it.has("evaluation") } }
        val rated = asker.answers(qusId).associate { it["id"].asString to it["evaluation"].asString }
        assertEquals(mapOf(hike to "不满意", show to "满意"), rated)

        // tv_3 opens ChatUI with the answerer's yunxin account, and the server marks that answer
        // with hadAsk "1".
        ui.click("去爬山", R.id.tv_3)
        waitUntil { shadowOf(ui).nextStartedActivity?.let { it.component!!.className == ChatUI::class.java.name && it.getStringExtra("account") == hiker.data.yunxinId } == true }
        assertEquals("1", asker.answers(qusId).first { it["id"].asString == hike }["hadAsk"].asString)
    }

    @Test
    fun tipsEachAnswererFromTheWallet() {
        val asker = signIn(registerUser())
        asker.setPayPassword()
        val qusId = asker.ask("有什么好听的歌")
        val first = registerUser()
        first.answer(qusId, "晴天")
        val second = registerUser()
        second.answer(qusId, "夜曲")
        val ui = open(qusId, "晴天", "夜曲")

        // Tips of 3 and 2 go to the two answerers: their 100.00 becomes 103.00 and 102.00, and the
        // asker's 100.00 becomes 95.00.
        ui.click("晴天", R.id.tv_1)
        tipFromWallet("3")
        waitUntil { latestToast() == "打赏成功" }
        ui.click("夜曲", R.id.tv_1)
        tipFromWallet("2")
        waitUntil { second.balance() == "102.00" }
        assertEquals("103.00", first.balance())
        // The tipped row shows its tip label after the screen reloads.
        waitUntil { ui.layOut(); rowWith(ui, "夜曲").findViewById<View>(R.id.tvReward).visibility == View.VISIBLE }

        ui.click("夜曲", R.id.tv_1)
        // 500 is more than the 95.00 left, so it fails with the low-balance toast. A tip of 1 with
        // the wrong pay password fails too, and the asker's balance stays 95.00 after both.
        tipFromWallet("500")
        waitUntil { latestToast() == "余额不足" }
        ui.click("夜曲", R.id.tv_1)
        tipFromWallet("1", "654321")
        waitUntil { latestToast() == "支付密码错误" }
        assertEquals("95.00", asker.balance())
    }

    /** A voice question and a voice answer show their lengths only once the clips are ready; the players are let go. */
    @Test
    fun voiceQuestionAndAnswerShowTheirLengthsOnceReady() {
        server.own() // the voice question stays out of other tests' home feed
        // Each clip takes 60 000 ms to prepare. Until the main looper's clock passes that, both
        // players stay PREPARING and no length is shown.
        val players = audioClips("http://127.0.0.1/ask.mp3", "http://127.0.0.1/reply.mp3", prepareMs = 60_000)
        val asker = signIn(registerUser())
        val qusId = asker.ask("听听这段", "audioUrl" to "http://127.0.0.1/ask.mp3")
        registerUser("语音答主").answer(qusId, "", "audioUrl" to "http://127.0.0.1/reply.mp3")
        val ui = open(qusId, "语音答主")
        val times = { listOf(ui.headerView.findViewById<TextView>(R.id.music_time), rowWith(ui, "语音答主").findViewById<TextView>(R.id.item_music_time)).map { it.text.toString() } }
        val length = CommonUtil.time("65000", "mm:ss")
        assertEquals(listOf(State.PREPARING, State.PREPARING), players.map { it.state })
        assertFalse(times().contains(length))

        // Advancing the main looper by one minute lets both clips finish preparing. Both lengths
        // then show, and both players end in END, released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(listOf(length, length), times())
        assertEquals(listOf(State.END, State.END), players.map { it.state })
    }
}
