package com.solvanex.fluentanswer.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.base.library.utils.CommonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.support.answer
import com.solvanex.fluentanswer.support.answers
import com.solvanex.fluentanswer.support.ask
import com.solvanex.fluentanswer.support.audioClips
import com.solvanex.fluentanswer.support.balance
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.dialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.md5
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWith
import com.solvanex.fluentanswer.support.setPayPassword
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.state
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.tipFromWallet
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class AnswerDetailsUITest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Gives each user a wallet to tip from. A tip of 2 leaving 102.00 and 98.00 implies 100.00 on
     * both sides to start.
     */
    @get:Rule
    val server = FundedServer()

    /**
     * Opens the details of one answer; the quesid extra carries the asker's yunxinId. It waits for
     * the header to become visible, then calls layOut so the views can be found before the test
     * reads them.
     */
    private fun open(answerId: String, asker: String): AnswerDetailsUI {
        val ui = launch<AnswerDetailsUI>(Intent(app, AnswerDetailsUI::class.java).putExtra("ID", answerId).putExtra("quesid", asker))
        waitUntil { ui.headerView.visibility == View.VISIBLE }
        ui.layOut()
        return ui
    }

    @Test
    fun showsAnswerInItsHeaderAndPlaysItsVideo() {
        val asker = registerUser("提问者")
        // Only the answerer is signed in, so the viewer is not the asker and the tip bar stays
        // hidden.
        val answerer = signIn(registerUser("答主"))
        val answerId = answerer.answer(asker.ask("早饭吃什么"), "豆浆油条", "videoUrl" to "zao.mp4")
        val ui = open(answerId, asker.data.yunxinId!!)
        assertEquals("答主", ui.headerView.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("豆浆油条", ui.headerView.findViewById<TextView>(R.id.tvContent).text.toString())
        assertEquals(View.GONE, ui.findViewById<View>(R.id.dashang_ll).visibility)
        assertEquals("no tip label on an untipped answer", View.GONE, ui.headerView.findViewById<View>(R.id.details_tvReward).visibility)

        // The video thumbnail opens VideoPlayerUi with the stored file name placed under the
        // server's /upload/ path.
        ui.headerView.findViewById<View>(R.id.ivVideo).performClick()
        val player = next<VideoPlayerUi>(ui)
        assertTrue(player.intent.getStringExtra("path")!!.endsWith("/upload/zao.mp4"))
    }

    /** A voice answer shows its length in the header; the player that read it is let go. */
    @Test
    fun voiceAnswerShowsItsLengthAndFreesThePlayer() {
        // Registers the answer's audio URL with the shadow media player and keeps the players made
        // for it, so their last state can be checked.
        val players = audioClips("http://127.0.0.1/answer.mp3")
        val asker = registerUser()
        val answerer = signIn(registerUser())
        val ui = open(answerer.answer(asker.ask("这首歌叫什么"), "", "audioUrl" to "http://127.0.0.1/answer.mp3"), asker.data.yunxinId!!)
        waitUntil { ui.headerView.findViewById<TextView>(R.id.music_time).text == CommonUtil.time("65000", "mm:ss") }
        // END is the MediaPlayer state after release(), so the single player that read the length
        // was released rather than kept open.
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
    }

    /** A row of the answer list shows the tip label once its answer is tipped and the list reloads. */
    @Test
    fun answerListShowsTheTipLabelAfterATip() {
        val asker = registerUser()
        asker.setPayPassword()
        val qusId = asker.ask("推荐部电影")
        val answerer = signIn(registerUser())
        answerer.answer(qusId, "肖申克的救赎")
        val ui = launch<AnswerDetailsListUI>(Intent(app, AnswerDetailsListUI::class.java).putExtra("ID", qusId)
            .putExtra("yunxinid", answerer.data.yunxinId))
        // Looks the row up again on each call, since rows are bound anew after a reload.
        val reward = { rowWith(ui, "肖申克的救赎").findViewById<View>(R.id.tvReward).visibility }
        waitUntil { ui.layOut(); ui.texts().contains("肖申克的救赎") }
        assertEquals(View.GONE, reward())

        // The tip is paid straight through the API with the md5-hashed pay password, so only the
        // list's reload can make the label appear.
        asker.call("appOrders/newBalanceReward", "qusId" to qusId, "yunxinid" to answerer.data.yunxinId, "rewardAmt" to "1", "payPassword" to md5("123456"))
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
        // Pull-to-refresh reloads the list, and the label is read only after refreshing has ended.
        list.pullRefreshing(true)
        waitUntil { !list.isRefreshing }
        assertEquals(View.VISIBLE, reward())
    }

    @Test
    fun listsOneUsersAnswersToAQuestion() {
        // There are three answers: two by the 书虫 user and one by someone else. Filtering by that
        // user's yunxinid must show both of theirs and not the third.
        val qusId = registerUser().ask("推荐本书")
        val answerer = signIn(registerUser("书虫"))
        answerer.answer(qusId, "三体")
        val answerId = answerer.answer(qusId, "百年孤独")
        registerUser().answer(qusId, "别人的书")
        val ui = launch<AnswerDetailsListUI>(Intent(app, AnswerDetailsListUI::class.java).putExtra("ID", qusId)
            .putExtra("yunxinid", answerer.data.yunxinId))
        waitUntil { ui.layOut(); ui.texts().contains("百年孤独") }
        assertTrue(ui.texts().contains("三体"))
        assertFalse(ui.texts().contains("别人的书"))
        rowWith(ui, "百年孤独").performClick()
        // Tapping a row opens that answer's details, passing the row's own answer id under ID.
        assertEquals(answerId, shadowOf(ui).nextStartedActivity.getStringExtra("ID"))
    }

    @Test
    fun askerRatesThenTipsTheAnswer() {
        val asker = signIn(registerUser())
        asker.setPayPassword()
        val qusId = asker.ask("哪家火锅好吃")
        val answerer = registerUser()
        val answerId = answerer.answer(qusId, "巷子里那家")
        val ui = open(answerId, asker.data.yunxinId!!)
        // Here the signed-in viewer is the asker, so the bar with the rate and tip actions is
        // shown.
        assertEquals(View.VISIBLE, ui.findViewById<View>(R.id.dashang_ll).visibility)

        // tv_2 starts rating. After 满意 is picked, the label turns to 已评价 and the server stores the
        // same choice as evaluation.
        ui.findViewById<View>(R.id.tv_2).performClick()
        pick("满意")
        waitUntil { ui.findViewById<TextView>(R.id.tv_2).text == "已评价" }
        assertEquals("满意", asker.answers(qusId).single()["evaluation"].asString)
        // The tip option is offered next. A lone dot is no amount, so the dialog refuses it with a
        // toast and stays open.
        pick("打赏")
        dialog().findViewById<EditText>(R.id.etMoney).setText(".")
        dialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("请输入金额", latestToast())
        assertTrue(dialog().isShowing)
        // A tip of 2 from the wallet moves the answerer from 100.00 to 102.00 and the asker from
        // 100.00 to 98.00.
        tipFromWallet("2")
        waitUntil { answerer.balance() == "102.00" }
        assertEquals("98.00", asker.balance())
        // A freshly opened details screen shows the tip label now that the answer has been tipped.
        assertEquals(View.VISIBLE, open(answerId, asker.data.yunxinId!!).headerView.findViewById<View>(R.id.details_tvReward).visibility)
    }

    @Test
    fun askerRatesThenThanksTheAnswer() {
        val asker = signIn(registerUser())
        val qusId = asker.ask("哪里能修车")
        val answerId = registerUser().answer(qusId, "路口修车铺")
        val ui = open(answerId, asker.data.yunxinId!!)
        ui.findViewById<View>(R.id.tv_2).performClick()
        // A top rating is followed by thanks, and the server keeps both: a thanks field beside the
        // evaluation.
        pick("非常满意")
        pick("说声谢谢")
        waitUntil { asker.answers(qusId).single().has("thanks") }
        assertEquals("非常满意", asker.answers(qusId).single()["evaluation"].asString)
    }
}
