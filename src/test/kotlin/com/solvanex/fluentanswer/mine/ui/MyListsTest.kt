package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's own lists: questions, answers and topics, and the screens their rows open. */
@RunWith(RobolectricTestRunner::class)
class MyListsTest {

    private val video = "http://127.0.0.1:9/v.mp4"

    private fun TestUser.id(path: String, vararg params: Pair<String, Any?>) = call(path, *params)["result"].asJsonObject["id"].asString

    /** Waits for [count] rows of [ui]'s list and clicks the view [id] (the row itself if 0) of row [row]. */
    private fun open(ui: Activity, count: Int, row: Int, id: Int = 0): Intent {
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { list.adapter!!.itemCount == count }
        val item = list.swipeRecyclerView.findViewHolderForAdapterPosition(row)!!.itemView
        (if (id == 0) item else item.findViewById<View>(id)).performClick()
        return shadowOf(ui).nextStartedActivity
    }

    private fun Intent.names() = component!!.className.substringAfterLast('.') to (getStringExtra("ID") ?: getStringExtra("path"))

    @Test
    fun myQuestionsOpenTheirAnswersAndVideos() {
        val me = registerUser()
        val text = me.id("appQuestions/add", "title" to "文字问题", "content" to "内容", "hadReward" to "0")
        me.id("appQuestions/add", "title" to "视频问题", "hadReward" to "0", "videoUrl" to video)
        signIn(me)
        val ui = launch<MyQuestionUI>()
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
        assertEquals("QuestionDetailsUIXiu" to second, open(ui, 2, 0).names())
        assertEquals("QuestionDetailsUIXiu" to first, open(ui, 2, 1).names())
    }

    @Test
    fun myTopicsOpenTheirDetails() {
        val me = registerUser()
        val topic = me.id("appTopic/add", "title" to "我的第一个话题")
        signIn(me)
        val intent = open(launch<MyTopicUI>(), 1, 0)
        assertEquals("TopicDetailsUI" to topic, intent.names())
        assertEquals("我的第一个话题", intent.getStringExtra("title"))
    }
}
