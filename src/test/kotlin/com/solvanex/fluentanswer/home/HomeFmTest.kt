/*
 * Robolectric tests of the home feed on AppHomeUI: paging through questions, showing a voice
 * question's length, and the "+" menu. A FundedServer rule is active for each test. Questions are
 * seeded through server calls before the screen is launched. Checks read either the
 * QuestionAdapter's data or visible text, always through waitUntil.
 */
package com.solvanex.fluentanswer.home

import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.home.adapter.QuestionAdapter
import com.solvanex.fluentanswer.mine.ui.MyQuestionUI
import com.base.library.utils.CommonUtil
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.support.audioClips
import com.solvanex.fluentanswer.support.awaitNext
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.state
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.tap
import com.solvanex.fluentanswer.support.waitUntil
import com.solvanex.fluentanswer.support.withText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class HomeFmTest {
    /**
     * The rule is kept in a field so a test can call own() on it.
     */
    @get:Rule
    val server = FundedServer()

    @Test
    fun feedLoadsTheNextPageAtTheEnd() {
        val user = registerUser()
        (1..12).forEach { user.call("appQuestions/add", "title" to "翻页问题$it", "hadReward" to "0", "qusType" to "0") }
        val home = launch<AppHomeUI>()
        val pull = home.findViewById<PullRecyclerView>(R.id.pullView)
        // Reads the titles from the adapter's data each time; a null list counts as empty.
        val titles = { (pull.adapter as QuestionAdapter).datas.orEmpty().map { it.title } }
        waitUntil { titles().size == 10 }
        // The feed is newest first, so the last one added, 翻页问题12, is at the top.
        assertEquals("翻页问题12", titles()[0])
        // A scroll far beyond the content reaches the end of the list and triggers the next page.
        pull.swipeRecyclerView.scrollBy(0, 100000)
        waitUntil { titles().size > 10 }
        // The second page continues the newest-first order, so rows 10 and 11 hold questions 2 and
        // 1.
        assertEquals(listOf("翻页问题2", "翻页问题1"), titles().subList(10, 12))
    }

    /** A voice question shows its length; the player that read it is let go. */
    @Test
    fun voiceQuestionShowsItsLengthAndFreesThePlayer() {
        server.own() // the voice question stays out of other tests' home feed
        val players = audioClips("http://127.0.0.1/voice.mp3")
        registerUser().call("appQuestions/add", "title" to "听听这段", "hadReward" to "0", "qusType" to "0", "audioUrl" to "http://127.0.0.1/voice.mp3")
        val home = launch<AppHomeUI>()
        waitUntil { home.window.decorView.withText("听听这段") != null }
        // Laying out the home screen binds the rows before waiting for the length label.
        home.layOut()
        waitUntil { home.window.decorView.withText(CommonUtil.time("65000", "mm:ss")) != null }
        // A list compare rather than a set: exactly one player was made, and it has reached END.
        assertEquals(listOf(ShadowMediaPlayer.State.END), players.map { it.state })
    }

    /** The "+" menu: a guest is sent to LoginUI; a signed-in user gets the screen. */
    @Test
    fun plusMenuOpensItsScreensForSignedInUsersOnly() {
        val home = launch<AppHomeUI>()
        // Opens the "+" popup anew on each call, waits for the wanted row to appear in it, and
        // taps that row.
        val menuRow = { text: String ->
            home.findViewById<android.view.View>(R.id.btnMore).performClick()
            val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
            waitUntil { menu.withText(text) != null }
            menu.tap(text)
        }
        menuRow("我的提问")
        // A guest who picks the row is sent to LoginUI; the same row opens MyQuestionUI after
        // sign-in.
        awaitNext<LoginUI>(home)
        signIn(registerUser())
        menuRow("我的提问")
        awaitNext<MyQuestionUI>(home)
    }
}
