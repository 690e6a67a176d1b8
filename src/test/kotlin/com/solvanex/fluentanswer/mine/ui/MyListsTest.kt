/*
 * Robolectric tests of the signed-in user's own question, answer and topic lists. Each test
 * creates data by calling the server directly as registered users, signs one user in, launches a
 * list screen, and checks which screen and which extra a row click starts. The open helper waits
 * for the list to hold an expected number of rows, clicks a row or a view inside it, and takes the
 * next started Intent from the activity's shadow. names reduces that Intent to a pair that
 * assertions can compare. The assertions expect the item added last at row 0.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.base.library.utils.CommonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** The user's own lists: questions, answers and topics, and the screens their rows open. */
@RunWith(RobolectricTestRunner::class)
class MyListsTest {

    /**
     * The rule is kept in a field so a test can call own() on it.
     */
    @get:Rule
    val server = FundedServer()

    /**
     * Only compared as text: the video row must hand this exact URL to the player screen.
     */
    private val video = "http://127.0.0.1:9/v.mp4"

    /**
     * Runs a server call as this user and reads result.id from the JSON answer, such as a new
     * question's id, which later has to come back as the ID extra of the screen a row opens.
     */
    private fun TestUser.id(path: String, vararg params: Pair<String, Any?>) = call(path, *params)["result"].asJsonObject["id"].asString

    /** Waits for [count] rows of [ui]'s list and clicks the view [id] (the row itself if 0) of row [row]. */
    private fun open(ui: Activity, count: Int, row: Int, id: Int = 0): Intent {
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
        // An exact count is needed, so extra rows keep the condition false; clicking before the
        // load would find no view holder.
        waitUntil { list.adapter!!.itemCount == count }
        // findViewHolderForAdapterPosition answers null for a row that is not laid out, hence the
        // !!.
        val item = list.swipeRecyclerView.findViewHolderForAdapterPosition(row)!!.itemView
        (if (id == 0) item else item.findViewById<View>(id)).performClick()
        return shadowOf(ui).nextStartedActivity
    }

    /**
     * The player gets its URL in "path" rather than "ID", so the pair is the simple class name and
     * whichever of the two extras is set.
     */
    private fun Intent.names() = component!!.className.substringAfterLast('.') to (getStringExtra("ID") ?: getStringExtra("path"))

    @Test
    fun myQuestionsOpenTheirAnswersAndVideos() {
        val me = registerUser()
        val text = me.id("appQuestions/add", "title" to "文字问题", "content" to "内容", "hadReward" to "0")
        me.id("appQuestions/add", "title" to "视频问题", "hadReward" to "0", "videoUrl" to video)
        signIn(me)
        val ui = launch<MyQuestionUI>()
        // Row 0 is the video question added last: its ivVideo opens the player with the URL, while
        // a plain click on row 1 opens the text question's details by id.
        assertEquals("VideoPlayerUi" to video, open(ui, 2, 0, R.id.ivVideo).names())
        assertEquals("MyQuestionDetailsUIXiu" to text, open(ui, 2, 1).names())
    }

    @Test
    fun myAnswersOpenTheirQuestionsAndVideos() {
        val other = registerUser()
        val first = other.id("appQuestions/add", "title" to "问题一", "hadReward" to "0")
        val second = other.id("appQuestions/add", "title" to "问题二", "hadReward" to "0")
        val me = registerUser()
        me.id("appComplaint/addAnswerByBody", "qusId" to first, "content" to "文字回答")
        me.id("appComplaint/addAnswerByBody", "qusId" to second, "videoUrl" to video)
        signIn(me)
        val ui = launch<MyReplyQuestionUI>()
        assertEquals("VideoPlayerUi" to video, open(ui, 2, 0, R.id.ivVideo).names())
        // Clicking the row itself, not ivVideo, opens the question, so the same row 0 leads to two
        // different screens.
        assertEquals("QuestionDetailsUIXiu" to second, open(ui, 2, 0).names())
        assertEquals("QuestionDetailsUIXiu" to first, open(ui, 2, 1).names())
    }

    /** A voice question and a voice answer show their lengths in my lists; the players that read them are let go. */
    @Test
    fun voiceRowsShowTheirLengthsAndFreeThePlayers() {
        server.own() // the voice question stays out of other tests' home feed
        val players = audioClips("http://127.0.0.1/q.mp3", "http://127.0.0.1/a.mp3")
        val me = registerUser()
        val other = registerUser()
        me.id("appQuestions/add", "title" to "语音问题", "hadReward" to "0", "audioUrl" to "http://127.0.0.1/q.mp3")
        me.id("appComplaint/addAnswerByBody", "qusId" to other.id("appQuestions/add", "title" to "别人的问题", "hadReward" to "0"), "audioUrl" to "http://127.0.0.1/a.mp3")
        signIn(me)
        for (ui in listOf(launch<MyQuestionUI>(), launch<MyReplyQuestionUI>())) {
            val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
            // Each screen must show exactly one voice row, whose time text equals 65000 ms
            // formatted by CommonUtil.time as mm:ss.
            waitUntil { list.adapter!!.itemCount == 1 && list.swipeRecyclerView.row(0).findViewById<TextView>(R.id.item_music_time).text == CommonUtil.time("65000", "mm:ss") }
        }
        // END is the MediaPlayer state after release, so both players must have been let go.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), players.map { it.state })
    }

    @Test
    fun myTopicsOpenTheirDetails() {
        val me = registerUser()
        val topic = me.id("appTopic/add", "title" to "我的第一个话题")
        signIn(me)
        val intent = open(launch<MyTopicUI>(), 1, 0)
        assertEquals("TopicDetailsUI" to topic, intent.names())
        // The topic's title also travels as its own extra next to its id.
        assertEquals("我的第一个话题", intent.getStringExtra("title"))
    }
}
