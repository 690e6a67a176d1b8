/*
 * One end-to-end run against StandInServer, driven through the screens. A new user registers
 * through RegisterUI1 and RegisterUI2 and then asks from the home menu. A second user logs in and
 * answers that question from the home feed. Each step waits for the next activity with awaitNext,
 * and chooser results are fed back by hand. The final checks read the question and its answer
 * straight from the server, using the asker's token taken from MyApplication.loginData before the
 * second login.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.EditText
import com.base.library.utils.PreferenceUtils
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.start.StandInServer
import com.solvanex.fluentanswer.support.awaitNext
import com.solvanex.fluentanswer.support.newPhone
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.shownSmsCode
import com.solvanex.fluentanswer.support.tap
import com.solvanex.fluentanswer.support.waitUntil
import com.solvanex.fluentanswer.support.withText
import com.solvanex.fluentanswer.support.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Issue 5: one user registers from LoginUI and asks; another logs in and answers; all through the screens. */
@RunWith(RobolectricTestRunner::class)
class RegisterAskAnswerTest {

    /** Opens a chooser of RegisterUI2, taps [group] and [item] in it, confirms and hands its answer back. */
    private fun choose(from: RegisterUI2, field: Int, group: String?, item: String) {
        // The field starts a chooser activity. Its list fills in asynchronously, so the test waits
        // for the group, or for the item when there is no group.
        from.findViewById<View>(field).performClick()
        val chooser = awaitNext<Activity>(from)
        waitUntil { chooser.window.decorView.withText(group ?: item) != null }
        group?.let { chooser.tap(it); waitUntil { chooser.window.decorView.withText(item) != null } }
        chooser.tap(item)
        chooser.tap("确定")
        // Robolectric does not deliver the chooser's result, so its result code and intent are
        // copied to the registration screen by hand.
        shadowOf(from).receiveResult(chooser.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    @Test
    fun registersAsksAndGetsAnAnswerFromAnother() {
        // The server must be running before the first screen issues any request.
        StandInServer.start()
        val login = launch<LoginUI>()
        login.findViewById<View>(R.id.btnRegister).performClick()
        val step1 = awaitNext<RegisterUI1>(login)
        val phone = newPhone()
        step1.findViewById<EditText>(R.id.etPhone).setText(phone)
        step1.findViewById<View>(R.id.btnCode).performClick()
        // shownSmsCode reads the code the server produced after btnCode was tapped.
        step1.findViewById<EditText>(R.id.etCode).setText(shownSmsCode())
        step1.findViewById<EditText>(R.id.etPass).setText("abc123")
        // Without the agreement tick, step one refuses with 请先阅读用户协议.
        step1.findViewById<View>(R.id.tvAgreement1).performClick()
        step1.findViewById<View>(R.id.btnNext).performClick()

        val step2 = awaitNext<RegisterUI2>(step1)
        step2.findViewById<EditText>(R.id.etName).setText("阿问")
        choose(step2, R.id.tvProfession, "互联网", "软件工程师")
        choose(step2, R.id.tvHobby, null, "篮球")
        step2.findViewById<View>(R.id.tvCity).performClick()
        // The city picker is a dialog. Confirming its default choice gives 北京市北京市东城区, as the next
        // check expects.
        waitUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.withText("确定") != null }
        ShadowDialog.getLatestDialog().window!!.decorView.tap("确定")
        assertEquals("软件工程师 篮球 北京市北京市东城区", listOf(R.id.tvProfession, R.id.tvHobby, R.id.tvCity)
            .joinToString(" ") { step2.findViewById<TextView>(it).text })
        step2.findViewById<View>(R.id.btnNext).performClick()

        val home = awaitNext<AppHomeUI>(step2)
        // The asker's login data is captured here because the answers are fetched with the asker's
        // token at the end.
        val asker = MyApplication.loginData!!
        assertEquals("the pay-password reset reads it", phone, PreferenceUtils.getPrefString(home, "Phone"))
        home.findViewById<View>(R.id.btnMore).performClick()
        // btnMore opens a popup window rather than an activity, so the menu is read from the
        // application shadow.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        waitUntil { menu.withText("我要提问") != null }
        menu.tap("我要提问")
        val post = awaitNext<QuestionPostUI>(home)
        post.findViewById<EditText>(R.id.etTitle).setText("周末去哪里爬山好？")
        post.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { post.isFinishing }

        // The answerer is registered through the helper; only the answerer's login goes through
        // the screens.
        val answerer = registerUser("答主")
        // Clearing earlier starts keeps awaitNext from mistaking a recorded older start for one
        // made by the new login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val login2 = launch<LoginUI>()
        login2.findViewById<EditText>(R.id.etPhone).setText(answerer.phone)
        login2.findViewById<EditText>(R.id.etPass).setText(answerer.password)
        login2.findViewById<View>(R.id.btnLogin).performClick()
        val home2 = awaitNext<AppHomeUI>(login2)
        // The new question has to reach the answerer's home feed before it can be tapped.
        waitUntil { home2.window.decorView.withText("周末去哪里爬山好？") != null }
        home2.tap("周末去哪里爬山好？")
        val details = awaitNext<QuestionDetailsUIXiu>(home2)
        waitUntil { details.findViewById<View>(R.id.btnReply).visibility == View.VISIBLE }
        details.findViewById<View>(R.id.btnReply).performClick()
        val reply = awaitNext<QuestionReplyPostUI>(details)
        reply.findViewById<EditText>(R.id.etReply).setText("推荐香山，秋天红叶很好看")
        reply.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { reply.isFinishing }

        // The first record of appQuestions/list is taken as the question just asked.
        val qusId = StandInServer.call("appQuestions/list")["result"].asJsonObject["records"].asJsonArray[0].asJsonObject["id"].asString
        val answers = StandInServer.call("appComplaint/answerList", "token" to asker.token, "qusId" to qusId)["result"].asJsonObject["records"].asJsonArray
        // Exactly one answer is expected, and it must carry the typed content and the answerer's
        // nickname.
        assertEquals("推荐香山，秋天红叶很好看 答主", answers.joinToString { it.asJsonObject["content"].asString + " " + it.asJsonObject["nickName"].asString })
    }
}
