package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.answer
import com.solvanex.fluentanswer.support.answers
import com.solvanex.fluentanswer.support.ask
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWith
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuestionDetailsUIXiuTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun open(qusId: String): QuestionDetailsUIXiu {
        val ui = launch<QuestionDetailsUIXiu>(Intent(app, QuestionDetailsUIXiu::class.java).putExtra("ID", qusId))
        waitUntil { ui.findViewById<View>(R.id.btnReply).visibility == View.VISIBLE }
        return ui
    }

    private fun Activity.reply() = findViewById<TextView>(R.id.btnReply)

    @Test
    fun showsQuestionWithOwnAnswer() {
        val asker = registerUser("提问者")
        val qusId = asker.ask("绿萝叶子发黄", "content" to "浇水很勤", "img1Url" to "a.png", "img2Url" to "b.png", "img3Url" to "c.png")
        val answerer = signIn(registerUser("答主"))
        val answerId = answerer.answer(qusId, "少浇水")
        registerUser().answer(qusId, "别人的回答")

        val ui = open(qusId)
        waitUntil { ui.reply().text == "继续回答" }
        ui.layOut()
        assertTrue(ui.texts().containsAll(listOf("绿萝叶子发黄", "浇水很勤", "提问者", "少浇水", "答主")))
        assertFalse(ui.texts().contains("别人的回答"))
        assertNull(latestToast())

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
        assertEquals("我来回答", ui.reply().text.toString())
        ui.reply().performClick()
        val post = next<QuestionReplyPostUI>(ui)
        assertEquals("冬天怎么给多肉浇水", post.findViewById<TextView>(R.id.tvQuestionTitle).text.toString())

        post.findViewById<View>(R.id.btnPost).performClick()
        assertEquals(post.findViewById<EditText>(R.id.etReply).hint.toString(), latestToast())
        post.findViewById<EditText>(R.id.etReply).setText("一个月一次，见干见湿")
        post.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { post.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(post).resultCode)
        assertEquals("一个月一次，见干见湿", answerer.answers(qusId).single()["content"].asString)

        shadowOf(ui).receiveResult(shadowOf(ui).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        waitUntil { ui.reply().text == "继续回答" }
    }

    @Test
    fun continuesAnswerDroppingItsFirstPicture() {
        val qusId = registerUser().ask("怎么拍星空")
        val answerer = signIn(registerUser())
        answerer.answer(qusId, "第一版", "img1Url" to "a.png", "img2Url" to "b.png")
        val kept = answerer.answers(qusId).single()["img2Url"].asString
        val ui = open(qusId)
        waitUntil { ui.reply().text == "继续回答" }
        ui.reply().performClick()
        val edit = next<QuestionReplyPostEditUI>(ui)
        val text = edit.findViewById<EditText>(R.id.etReply)
        waitUntil { text.text.toString() == "第一版" }

        edit.layOut()
        edit.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).findViewById<View>(R.id.btnDel).performClick()
        text.setText("第二版")
        edit.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { edit.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
        val answer = answerer.answers(qusId).single()
        assertEquals("第二版", answer["content"].asString)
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
        edit.onBackPressed()

        val post = launch<QuestionReplyPostUI>(Intent(app, QuestionReplyPostUI::class.java).putExtra("ID", asker.ask("第二个问题")))
        assertEquals("", post.findViewById<EditText>(R.id.etReply).text.toString())
    }
}
