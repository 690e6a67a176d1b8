/*
 * Robolectric tests that drive the topic screens against the server the support helpers reach
 * through call: posting a topic, paging its answers, replying with an image, commenting on an
 * answer, and showing voice answers. Each test first seeds data as freshly registered users
 * through server calls. It then signs in the user whose view it checks, launches one screen with
 * the extras that screen reads, and acts on its views. Results are checked through the latest
 * toast, the intents seen by the screen's Robolectric shadow, and records read back from the
 * server. Content that loads asynchronously is read only inside waitUntil.
 */
package com.solvanex.fluentanswer.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.base.library.utils.CommonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.start.StandInServer
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class TopicsTest {

    /**
     * Creates a topic as this user with the fixed content 说说看 and returns the id from result.id;
     * the paging test waits for that content to show on the details screen.
     */
    private fun TestUser.topic(title: String) = call("appTopic/add", "title" to title, "content" to "说说看")["result"].asJsonObject["id"].asString

    /**
     * Posts an answer to topicId and returns its id; extra pairs such as videoUrl or audioUrl are
     * spread into the same request as further fields.
     */
    private fun TestUser.join(topicId: String, content: String, vararg media: Pair<String, Any?>) =
        call("appTopic/addAnswer", "qusId" to topicId, "content" to content, *media)["result"].asJsonObject["id"].asString

    @Test
    fun publishesATopicWithItsTitleRequired() {
        val user = signIn(registerUser())
        val ui = launch<TopicPostUI>()
        // Only the description is filled, so the first post must be refused with the title prompt
        // and the screen must stay open.
        ui.findViewById<EditText>(R.id.etDescription).setText("周末去哪儿爬山")
        ui.findViewById<View>(R.id.btnPost).performClick()
        assertEquals("请输入话题标题", latestToast())
        ui.findViewById<EditText>(R.id.etTitle).setText("周末爬山")
        ui.findViewById<View>(R.id.btnPost).performClick()
        // A successful post finishes the screen, so the toast and the server list are read only
        // after the post has completed.
        waitUntil { ui.isFinishing }
        assertEquals("发布成功", latestToast())
        // This user has posted nothing else, so records[0] is the new topic.
        assertEquals("周末爬山", user.call("appTopic/myList")["result"].asJsonObject["records"].asJsonArray[0].asJsonObject["title"].asString)
    }

    @Test
    fun showsATopicWithItsAnswersPageByPage() {
        val owner = registerUser()
        val id = owner.topic("最好用的编辑器")
        val other = registerUser()
        (1..12).forEach { other.join(id, "回答$it") }
        signIn(registerUser())
        val ui = launch<TopicDetailsUI>(Intent().putExtra("ID", id).putExtra("title", "最好用的编辑器"))
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { pull.adapter!!.itemCount == 10 && ui.texts().contains("说说看") }
        scrollToEnd(pull.swipeRecyclerView)
        waitUntil { pull.adapter!!.itemCount == 12 }

        // Scrolling first and then settling lets the row at position 1 be laid out, so
        // findViewHolderForAdapterPosition does not return null.
        pull.swipeRecyclerView.scrollToPosition(1)
        settle(100)
        pull.swipeRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val answer = shadowOf(ui).nextStartedActivity
        assertEquals(TopicAnswerDetailsUI::class.java.name, answer.component!!.className)
        // The answer screen gets the topic id under TIPOCID and the title under Title, with those
        // exact key spellings.
        assertEquals(id, answer.getStringExtra("TIPOCID"))
        assertEquals("最好用的编辑器", answer.getStringExtra("Title"))

        // The right-hand title button opens the reply form for this topic, keyed by ID.
        ui.titleHelper.tvRight!!.performClick()
        val reply = shadowOf(ui).nextStartedActivity
        assertEquals(TopicReplyPostUI::class.java.name, reply.component!!.className)
        assertEquals(id, reply.getStringExtra("ID"))
    }

    @Test
    fun answersATopicWithAPickedImage() {
        val id = registerUser().topic("晒晒你的书桌")
        val user = signIn(registerUser())
        // Phone-state and storage permissions are granted before the form starts, so any check of
        // them while picking an image passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val ui = launch<TopicReplyPostUI>(Intent().putExtra("ID", id))
        val recycler = ui.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
        // The first cell of the media grid opens a dialog; its image button starts the picker, and
        // answerPicker answers the picker with a PNG file.
        recycler.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnImage).performClick()
        val picked = pngFile()
        answerPicker(ui, picked)
        ui.findViewById<View>(R.id.btnPost).performClick()
        // An image alone is not enough; with no text the post is refused with the opinion prompt.
        assertEquals("请输入你的观点", latestToast())
        ui.findViewById<EditText>(R.id.etReply).setText("我的书桌")
        ui.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { ui.isFinishing }
        val answer = user.call("appTopic/answerList", "qusId" to id)["result"].asJsonObject["records"].asJsonArray[0].asJsonObject
        assertEquals("我的书桌", answer["content"].asString)
        // The picked file's bytes must equal the bytes fetched from img1Url, so the upload reached
        // the server unchanged.
        assertTrue(java.io.File(picked).readBytes().contentEquals(java.net.URL(answer["img1Url"].asString).readBytes()))
    }

    @Test
    fun commentsOnATopicAnswerWithNestedReplies() {
        val owner = registerUser("话题主")
        val topic = owner.topic("一句话推荐一本书")
        val author = registerUser("答主")
        // The test only compares this URL string with the path extra that the video click sends.
        val video = "http://127.0.0.1:9/book.mp4"
        val answer = author.join(topic, "《百年孤独》", "videoUrl" to video)
        val me = signIn(registerUser("读者"))
        val ui = launch<TopicAnswerDetailsUI>(Intent().putExtra("ID", answer).putExtra("Title", "一句话推荐一本书").putExtra("TIPOCID", topic))
        val pull = ui.findViewById<PullRecyclerView>(R.id.pullView)
        waitUntil { ui.texts().contains("《百年孤独》") }
        ui.findViewById<View>(R.id.video_ll).findViewById<View>(R.id.ivVideo).performClick()
        assertEquals(video, shadowOf(ui).nextStartedActivity.getStringExtra("path"))
        val input = ui.findViewById<EditText>(R.id.et_Reply)
        val send = ui.findViewById<View>(R.id.btnReply)
        send.performClick()
        assertEquals("请输入评价内容", latestToast())

        input.setText("好书")
        send.performClick()
        waitUntil { pull.adapter!!.itemCount == 1 }
        // Looks the comment row up again on each use, scrolling and settling first so the view
        // holder at position 1 exists.
        val comment = {
            pull.swipeRecyclerView.scrollToPosition(1)
            settle(50)
            pull.swipeRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        }
        // Tapping the comment targets it, so the next send is a reply; the reader replying to
        // their own comment gives 读者回复读者.
        comment().findViewById<View>(R.id.remark_one_ll).performClick()
        input.setText("同意")
        send.performClick()
        waitUntil { ui.texts().contains("读者回复读者：同意") }
        // Tapping the first nested reply retargets the input at that reply's author, as the hint
        // shows.
        comment().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.remark_rv).getChildAt(0).performClick()
        assertEquals("回复读者:", input.hint.toString())
        // The signed-in user switches while the screen stays open, so the next send goes out as
        // the answer's author.
        signIn(author)
        input.setText("谢谢")
        send.performClick()
        waitUntil { ui.texts().contains("答主回复读者：谢谢") }
        // Nested replies do not add records here: the list holds only the one top-level comment,
        // under the reader's nickname.
        val remarks = StandInServer.call("appTopic/queryRemarkById", "answerId" to answer)["result"].asJsonObject["records"].asJsonArray
        assertEquals(1, remarks.size())
        assertEquals("好书", remarks[0].asJsonObject["remark"].asString)
        assertEquals(me.nickName, remarks[0].asJsonObject["nickName"].asString)
    }

    /** A voice answer shows its length in the topic's list and on its own screen; every player that read it is let go. */
    @Test
    fun voiceAnswerShowsItsLengthAndFreesThePlayers() {
        val clip = "http://127.0.0.1/topic-voice.mp3"
        // audioClips returns the players made for this clip; their states are checked after each
        // screen has shown the length.
        val players = audioClips(clip)
        val topic = registerUser().topic("听听你的声音")
        registerUser().join(topic, "", "audioUrl" to clip)
        signIn(registerUser())
        // The expected label comes from the same CommonUtil.time call with the mm:ss pattern, so
        // the formatted text is not written out by hand.
        val length = CommonUtil.time("65000", "mm:ss")
        val list = launch<TopicDetailsUI>(Intent().putExtra("ID", topic).putExtra("title", "听听你的声音"))
        // layOut runs on every pass, so rows are bound before the length text is searched for.
        waitUntil { list.layOut(); list.window.decorView.withText(length) != null }
        // Comparing as a set accepts any number of players, but each one must have reached END.
        assertEquals(setOf(ShadowMediaPlayer.State.END), players.map { it.state }.toSet())

        list.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val answer = awaitNext<TopicAnswerDetailsUI>(list)
        waitUntil { answer.layOut(); answer.window.decorView.withText(length) != null }
        // Players made by the answer screen must also end up released.
        assertEquals(setOf(ShadowMediaPlayer.State.END), players.map { it.state }.toSet())
    }

    /** A list row that showed an answer without a reward shows the reward label once it shows a rewarded one. */
    @Test
    fun rowShowsTheRewardLabelOfTheAnswerItShowsNow() {
        val topic = registerUser().topic("谁答得最好")
        registerUser().join(topic, "我来答")
        signIn(registerUser())
        val ui = launch<TopicDetailsUI>(Intent().putExtra("ID", topic).putExtra("title", "谁答得最好"))
        // The cast gives access to datas and resetNotify, which the label check needs.
        val adapter = ui.findViewById<PullRecyclerView>(R.id.pullView).adapter as TopicDetailsUI.MyReplyQuestionAdapter
        waitUntil { adapter.itemCount == 1 }
        // Finds the row by its text on each call, so the check reads the view as it is after the
        // rebind.
        val label = { rowWith(ui, "我来答").findViewById<View>(R.id.tvReward).visibility }
        assertEquals(View.GONE, label())
        // Marking every row as rewarded and resetting with the same list rebinds the row that had
        // shown the label as GONE.
        adapter.resetNotify(adapter.datas.onEach { it.hadReward = "1" })
        assertEquals(View.VISIBLE, label())
    }

    /** A signed-out reader who writes a comment on a topic answer is sent to sign in, and nothing is posted. */
    @Test
    fun signedOutCommentOpensLogin() {
        // No signIn happens in this test, so the reader stays signed out.
        val topic = registerUser().topic("早餐吃什么")
        val answer = registerUser().join(topic, "豆浆油条")
        val ui = launch<TopicAnswerDetailsUI>(Intent().putExtra("ID", answer).putExtra("Title", "早餐吃什么").putExtra("TIPOCID", topic))
        waitUntil { ui.texts().contains("豆浆油条") }
        ui.findViewById<EditText>(R.id.et_Reply).setText("同款")
        ui.findViewById<View>(R.id.btnReply).performClick()
        assertEquals(LoginUI::class.java.name, shadowOf(ui).nextStartedActivity.component!!.className)
        // Settling lets any pending request finish before the server is checked for zero remarks.
        settle()
        assertEquals(0, StandInServer.call("appTopic/queryRemarkById", "answerId" to answer)["result"].asJsonObject["records"].asJsonArray.size())
    }

    /** A recording the resolver gives no file path for (no provider answers, or no path column) adds nothing to the reply. */
    @Test
    fun recordingWithoutAFilePathAddsNothing() {
        val id = registerUser().topic("录一段鸟叫")
        signIn(registerUser())
        assertEquals(listOf(1, 1, 2), recordings(launch<TopicReplyPostUI>(Intent().putExtra("ID", id))))
    }
}
