package com.solvanex.fluentanswer.app

import android.view.View
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mine.ui.AuthUi1
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NoticeListUITest {

    /**
     * Makes the call as this user and returns the id of the created record from result.id.
     */
    private fun TestUser.id(path: String, vararg params: Pair<String, Any?>) = call(path, *params)["result"].asJsonObject["id"].asString

    @Test
    fun marksANoticeReadAndOpensTheScreenOfItsCategory() {
        val me = registerUser()
        val other = registerUser("小周")
        val mine = me.id("appQuestions/add", "title" to "我的问题", "hadReward" to "0")
        other.id("appComplaint/addAnswerByBody", "qusId" to mine, "content" to "答")                     // 1
        val theirs = other.id("appQuestions/add", "title" to "他的问题", "hadReward" to "0")
        val answer = me.id("appComplaint/addAnswerByBody", "qusId" to theirs, "content" to "我来答")
        other.call("appComment/addQusAnswer", "qusId" to theirs, "objectId" to answer, "content" to "非常满意") // 4
        val topic = me.id("appTopic/add", "title" to "我的话题")
        other.id("appTopic/addAnswer", "qusId" to topic, "content" to "参与")                             // 0
        me.call("appCert/addIdCert", "img1Url" to "a.png", "img2Url" to "b.png")                           // 6
        signIn(me)
        val ui = launch<NoticeListUI>()
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // Four rows are awaited: the other user's answer, comment and topic entry, plus the cert.
        // The user's own answer to the other question adds none.
        waitUntil { list.adapter!!.itemCount == 4 }
        // Each row is scrolled into view and given 50 ms to lay out before its holder is looked
        // up, since rows not on screen have no holder.
        val opened = (0 until 4).map { row ->
            list.scrollToPosition(row)
            settle(50)
            val item = list.findViewHolderForAdapterPosition(row)!!.itemView
            assertEquals(View.VISIBLE, item.findViewById<View>(R.id.message_tag).visibility)
            item.performClick()
            waitUntil { item.findViewById<View>(R.id.message_tag).visibility == View.GONE }
            shadowOf(ui).nextStartedActivity.let { it.component!!.className.substringAfterLast('.') to it.getStringExtra("ID") }
        }
        // Rows come in the order cert, topic, comment on my answer, answer to my question. The
        // question screens get their question id under ID, and the others get none.
        assertEquals(listOf(AuthUi1::class.java.simpleName to null, "TopicInfoUI" to null,
            "QuestionDetailsUIXiu" to theirs, "MyQuestionDetailsUIXiu" to mine), opened)
        // After the taps, every message on the server has readFlag "1".
        assertEquals(listOf("1"), me.call("appQuestions/myMsgList")["result"].asJsonObject["records"].asJsonArray.map { it.asJsonObject["readFlag"].asString }.distinct())
    }

    @Test
    fun showsTheTextOfATopicNotice() {
        val me = registerUser()
        val topic = me.id("appTopic/add", "title" to "养猫经验")
        registerUser("阿橘").id("appTopic/addAnswer", "qusId" to topic, "content" to "多陪玩")
        signIn(me)
        val ui = launch<NoticeListUI>()
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        waitUntil { list.adapter!!.itemCount == 1 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil { shadowOf(ui).peekNextStartedActivity() != null }
        val info = next<TopicInfoUI>(ui)
        // The single notice is a topic notice, and its text joins the joiner's name with the topic
        // title.
        assertEquals(true, info.texts().contains("阿橘参与了您的话题「养猫经验」"))
    }
}
