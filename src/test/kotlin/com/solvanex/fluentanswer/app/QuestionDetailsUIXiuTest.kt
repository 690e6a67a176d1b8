/*
 * Tests for the question details screen and the two answer editors it leads to:
 * QuestionReplyPostUI for a new answer and QuestionReplyPostEditUI for continuing the signed-in
 * user's own answer. Each test seeds users, questions and answers through the server helpers, then
 * signs in the user whose view is checked. It then launches the screen with the question id under
 * "ID". btnReply becoming visible marks the load as done, and its text picks the path: 我来回答 leads
 * to a new answer, 继续回答 to editing one. Results from the editors are checked by reading the
 * answers back from the server.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.CommonUtil
import com.shihang.pulltorefresh.PullRecyclerView
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.answer
import com.solvanex.fluentanswer.support.answers
import com.solvanex.fluentanswer.support.ask
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.support.audioClips
import com.solvanex.fluentanswer.support.dialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.pickImages
import com.solvanex.fluentanswer.support.pictureFile
import com.solvanex.fluentanswer.support.recordings
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWith
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.state
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.shadows.ShadowMediaPlayer.State.PREPARING
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuestionDetailsUIXiuTest {
    @get:Rule
    val server = FundedServer()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The screen counts as loaded only once btnReply is visible, so callers never read half-filled
     * views.
     */
    private fun open(qusId: String): QuestionDetailsUIXiu {
        val ui = launch<QuestionDetailsUIXiu>(Intent(app, QuestionDetailsUIXiu::class.java).putExtra("ID", qusId))
        waitUntil { ui.findViewById<View>(R.id.btnReply).visibility == View.VISIBLE }
        return ui
    }

    private fun Activity.reply() = findViewById<TextView>(R.id.btnReply)

    /** The edit screen for answer [answerId] to [qusId], once it shows what the server holds. */
    private fun edit(qusId: String, answerId: String): QuestionReplyPostEditUI {
        // The question id goes under "ID" and the answer id under "Answer". Waiting for
        // contentView ensures the fields hold the server's copy before a test reads or changes
        // them.
        val edit = launch<QuestionReplyPostEditUI>(Intent(app, QuestionReplyPostEditUI::class.java)
            .putExtra("ID", qusId).putExtra("Answer", answerId))
        waitUntil { edit.findViewById<View>(R.id.contentView).visibility == View.VISIBLE }
        return edit
    }

    @Test
    fun showsQuestionWithOwnAnswer() {
        val asker = registerUser("提问者")
        val qusId = asker.ask("绿萝叶子发黄", "content" to "浇水很勤", "img1Url" to "a.png", "img2Url" to "b.png", "img3Url" to "c.png")
        val answerer = signIn(registerUser("答主"))
        val answerId = answerer.answer(qusId, "少浇水")
        // A third user's answer is seeded so the test can show that the screen lists only the
        // signed-in user's answer, not everyone's.
        registerUser().answer(qusId, "别人的回答")

        val ui = open(qusId)
        // 继续回答 appears only after the signed-in user's own answer has loaded.
        waitUntil { ui.reply().text == "继续回答" }
        // Laying out first makes the list rows exist as views, so texts() can see them.
        ui.layOut()
        assertTrue(ui.texts().containsAll(listOf("绿萝叶子发黄", "浇水很勤", "提问者", "少浇水", "答主")))
        assertFalse(ui.texts().contains("别人的回答"))
        // No toast means the load raised no error message.
        assertNull(latestToast())

        // Tapping the own answer opens AnswerDetailsUI with the answer id under "ID" and the
        // asker's yunxinId under "quesid".
        rowWith(ui, "少浇水").performClick()
        val detail = shadowOf(ui).nextStartedActivity
        assertEquals(AnswerDetailsUI::class.java.name, detail.component!!.className)
        assertEquals(answerId, detail.getStringExtra("ID"))
        assertEquals(asker.data.yunxinId, detail.getStringExtra("quesid"))
    }

    @Test
    fun answersQuestion() {
        val qusId = registerUser().ask("冬天怎么给多肉浇水")
        val answerer = signIn(registerUser())
        val ui = open(qusId)
        // With no own answer yet, the button offers a new answer.
        assertEquals("我来回答", ui.reply().text.toString())
        ui.reply().performClick()
        val post = next<QuestionReplyPostUI>(ui)
        assertEquals("冬天怎么给多肉浇水", post.findViewById<TextView>(R.id.tvQuestionTitle).text.toString())

        // Posting an empty reply is refused with a toast that matches the field's hint word for
        // word.
        post.findViewById<View>(R.id.btnPost).performClick()
        assertEquals(post.findViewById<EditText>(R.id.etReply).hint.toString(), latestToast())
        post.findViewById<EditText>(R.id.etReply).setText("一个月一次，见干见湿")
        post.findViewById<View>(R.id.btnPost).performClick()
        // The post screen finishes with RESULT_OK only after the server accepts the answer, which
        // is then read back from the server.
        waitUntil { post.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
        assertEquals("一个月一次，见干见湿", answerer.answers(qusId).single()["content"].asString)

        // Robolectric does not return activity results by itself, so the result is fed back to the
        // details screen by hand. The screen then reloads and switches its button to 继续回答.
        shadowOf(ui).receiveResult(shadowOf(ui).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { ui.reply().text == "继续回答" }
    }

    @Test
    fun continuesAnswerDroppingItsFirstPicture() {
        val qusId = registerUser().ask("怎么拍星空")
        val answerer = signIn(registerUser())
        answerer.answer(qusId, "第一版", "img1Url" to "a.png", "img2Url" to "b.png")
        // The second picture's URL, as the server stored it, is kept for comparison after the
        // edit.
        val kept = answerer.answers(qusId).single()["img2Url"].asString
        val ui = open(qusId)
        waitUntil { ui.reply().text == "继续回答" }
        ui.reply().performClick()
        val edit = next<QuestionReplyPostEditUI>(ui)
        val text = edit.findViewById<EditText>(R.id.etReply)
        // The edit starts only once the editor shows the server's text, so the typed text cannot
        // be overwritten by a late load.
        waitUntil { text.text.toString() == "第一版" }

        edit.layOut()
        // btnDel on the first tile removes the first picture before the text is replaced.
        edit.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).findViewById<View>(R.id.btnDel).performClick()
        text.setText("第二版")
        edit.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val answer = answerer.answers(qusId).single()
        assertEquals("第二版", answer["content"].asString)
        // The removed picture's field is gone, and the remaining picture keeps its stored URL.
        assertNull(answer["img1Url"])
        assertEquals(kept, answer["img2Url"].asString)
    }

    @Test
    fun keepsAnEditsDraftOutOfNewAnswers() {
        val asker = registerUser()
        val qusId = asker.ask("第一个问题")
        val answerer = signIn(registerUser())
        val answerId = answerer.answer(qusId, "原来的回答")
        val edit = launch<QuestionReplyPostEditUI>(Intent(app, QuestionReplyPostEditUI::class.java)
            .putExtra("ID", qusId).putExtra("Answer", answerId))
        waitUntil { edit.findViewById<EditText>(R.id.etReply).text.toString() == "原来的回答" }
        edit.findViewById<EditText>(R.id.etReply).setText("改到一半")
        // Going back with changed text leaves it as a draft; keepsAnEditsDraftForItsOwnAnswer
        // shows where it returns.
        edit.onBackPressed()

        val post = launch<QuestionReplyPostUI>(Intent(app, QuestionReplyPostUI::class.java).putExtra("ID", asker.ask("第二个问题")))
        assertEquals("", post.findViewById<EditText>(R.id.etReply).text.toString())
    }

    /** A picture answer's row bound again to another picture answer shows that answer's pictures. */
    @Test
    fun reboundPictureRowShowsItsOwnPictures() {
        val qusId = registerUser().ask("拍拍你的书桌")
        val answerer = signIn(registerUser())
        answerer.answer(qusId, "", "img1Url" to "a1.png", "img2Url" to "a2.png")
        answerer.answer(qusId, "", "img1Url" to "b1.png", "img2Url" to "b2.png")
        val ui = open(qusId)
        val list = ui.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // rows lays out the screen on each call and keeps only the children that hold a
        // pictureRecycler, so the header and text-only rows drop out.
        val rows = { ui.layOut(); (0 until list.childCount).map { list.getChildAt(it) }.filter { it.findViewById<View>(R.id.pictureRecycler) != null } }
        // A null datas list counts as no pictures.
        val pictures = { row: View -> (row.findViewById<RecyclerView>(R.id.pictureRecycler).adapter as QuestionDetailsUIXiu.PictureGridAdapter).datas.orEmpty() }
        // Both picture answers must have bound two pictures each before the rebind, or the
        // comparison would pass trivially.
        waitUntil { rows().size == 2 && rows().all { pictures(it).size == 2 } }
        val (first, second) = rows()
        val shownBySecond = pictures(second).toList()
        (list.adapter as SwipeAdapterWrapper).bindViewHolder(list.getChildViewHolder(first), list.getChildLayoutPosition(second))
        assertEquals(shownBySecond, pictures(first))
    }

    /** A voice question and a voice answer show their lengths once their players are ready, then let the players go. */
    @Test
    fun voiceQuestionAndAnswerShowLengthsAndFreeThePlayers() {
        server.own() // the voice question stays out of other tests' home feed
        // Both clips answer only after 60 000 ms of looper time, so the screen can be checked
        // while its players are still preparing.
        val players = audioClips("http://127.0.0.1/ask.mp3", "http://127.0.0.1/reply.mp3", prepareMs = 60_000)
        val qusId = signIn(registerUser()).ask("这段录音说的什么", "audioUrl" to "http://127.0.0.1/ask.mp3")
        registerUser("答主").answer(qusId, "", "audioUrl" to "http://127.0.0.1/reply.mp3")
        val ui = open(qusId)
        waitUntil { ui.reply().text == "继续回答" }
        val lengths = listOf(ui.headerView.findViewById<TextView>(R.id.music_time),
            rowWith(ui, "答主").findViewById<TextView>(R.id.item_music_time))
        // Until preparation ends, both the header's length and the answer row's length read 00:00.
        assertEquals(listOf("00:00", "00:00"), lengths.map { it.text.toString() })
        assertEquals(listOf(PREPARING, PREPARING), players.map { it.state })

        // Idling the main looper for one minute covers the 60 000 ms preparation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // Both lengths then read CommonUtil.time("65000", "mm:ss"), and both players reach END,
        // the state a released player is in.
        assertEquals(List(2) { CommonUtil.time("65000", "mm:ss") }, lengths.map { it.text.toString() })
        assertEquals(listOf(END, END), players.map { it.state })
    }

    /** A new answer takes no recording the resolver can't name a file for, and takes one it can. */
    @Test
    fun newAnswerSkipsRecordingsWithoutAFile() {
        val qusId = registerUser().ask("这只鸟怎么叫")
        signIn(registerUser())
        val post = launch<QuestionReplyPostUI>(Intent(app, QuestionReplyPostUI::class.java).putExtra("ID", qusId))
        // The new-answer screen must give the same counts as the edit screen in the next test, so
        // both screens take recordings the same way.
        assertEquals(listOf(1, 1, 2), recordings(post))
    }

    /** Editing an answer takes no recording the resolver can't name a file for, and takes one it can. */
    @Test
    fun editedAnswerSkipsRecordingsWithoutAFile() {
        val qusId = registerUser().ask("这只鸟怎么叫")
        val answerId = signIn(registerUser()).answer(qusId, "像布谷")
        assertEquals(listOf(1, 1, 2), recordings(edit(qusId, answerId)))
    }

    /** Adding a picture to an answer that holds a voice keeps the voice and sends the picture as an image. */
    @Test
    fun addsPictureBesideAnAnswersVoice() {
        val qusId = registerUser().ask("这首歌叫什么")
        val answerer = signIn(registerUser())
        val answerId = answerer.answer(qusId, "听这段", "audioUrl" to "tune.mp3")
        // The stored voice URL is kept so the edit can be shown to leave it untouched.
        val voice = answerer.answers(qusId).single()["audioUrl"].asString
        val edit = edit(qusId, answerId)
        edit.layOut()
        val tiles = edit.findViewById<RecyclerView>(R.id.recycler)
        // The last tile is tapped before pickImages hands over the picture.
        tiles.getChildAt(tiles.childCount - 1).performClick()
        val picture = pictureFile("cover")
        pickImages(edit, picture)
        edit.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { edit.isFinishing }
        val answer = answerer.answers(qusId).single()
        assertEquals(voice, answer["audioUrl"]?.asString)
        // The picture is checked by downloading it back from img1Url and comparing its bytes with
        // the file that was picked.
        assertArrayEquals(picture.readBytes(), URL(answer["img1Url"].asString).readBytes())
        assertNull(answer["img2Url"])
    }

    /** A draft left on the edit screen comes back when that answer is edited again, and not on another answer. */
    @Test
    fun keepsAnEditsDraftForItsOwnAnswer() {
        val asker = registerUser()
        val first = asker.ask("第一个问题")
        val second = asker.ask("第二个问题")
        val answerer = signIn(registerUser())
        val firstAnswer = answerer.answer(first, "原来的回答")
        val secondAnswer = answerer.answer(second, "另一个回答")
        val draft = edit(first, firstAnswer)
        draft.findViewById<EditText>(R.id.etReply).setText("改到一半")
        draft.onBackPressed()

        // The draft returns when the same answer is edited again, while another answer's editor
        // shows its own server text.
        assertEquals("改到一半", edit(first, firstAnswer).findViewById<EditText>(R.id.etReply).text.toString())
        assertEquals("另一个回答", edit(second, secondAnswer).findViewById<EditText>(R.id.etReply).text.toString())
    }
}
