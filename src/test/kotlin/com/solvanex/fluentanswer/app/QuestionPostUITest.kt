/*
 * Tests for asking a question on QuestionPostUI. open grants phone and storage permissions and
 * launches the screen with "Enable" set to true. The tests then fill its fields, go through the
 * bounty and picture dialogs, and post. Each result is read back through the signed-in user's
 * appQuestions/myList call, so the checks rest on what the server stored, not on what the screen
 * shows.
 */
package com.solvanex.fluentanswer.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mine.ui.MyQuestionUI
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.dialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.layOut
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class QuestionPostUITest {

    private fun open(): QuestionPostUI {
        val app = RuntimeEnvironment.getApplication()
        // Granting these before launch keeps permission prompts from interrupting the picture
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return launch(Intent(app, QuestionPostUI::class.java).putExtra("Enable", true))
    }

    @Test
    fun asksWithRewardAndPicture() {
        val user = signIn(registerUser())
        val ui = open()
        ui.findViewById<EditText>(R.id.etTitle).setText("猫为什么怕黄瓜")
        ui.findViewById<EditText>(R.id.etDescription).setText("放在身后会跳起来")
        ui.findViewById<View>(R.id.btnBounty).performClick()
        // Entering 5 makes the button read 悬赏¥5.0元, and the server stores it as hadReward "1" with
        // rewardAmt "5.00".
        dialog().findViewById<EditText>(R.id.etMoney).setText("5")
        dialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("悬赏¥5.0元", ui.findViewById<TextView>(R.id.btnBounty).text.toString())

        ui.layOut()
        // The first tile opens a dialog whose btnImage starts the picker for a result.
        ui.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        dialog().findViewById<View>(R.id.btnImage).performClick()
        val picker = shadowOf(ui).nextStartedActivityForResult
        // The file gets 600 bytes of fixed, non-empty content, so the upload can be compared byte
        // for byte.
        val picture = File(ui.cacheDir, "cat.png").apply { writeBytes(ByteArray(600) { it.toByte() }) }
        // The picker's result is fed back by hand, with the chosen paths under "selectItems".
        shadowOf(ui).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(picture.path)))
        ui.findViewById<View>(R.id.btnPost).performClick()

        // A successful post shows up as the screen starting MyQuestionUI.
        waitUntil { shadowOf(ui).nextStartedActivity?.component?.className == MyQuestionUI::class.java.name }
        // The freshly registered user's list is read, and its first record is taken as the new
        // question.
        val question = user.call("appQuestions/myList")["result"].asJsonObject["records"].asJsonArray[0].asJsonObject
        assertEquals("猫为什么怕黄瓜", question["title"].asString)
        assertEquals("1", question["hadReward"].asString)
        assertEquals("5.00", question["rewardAmt"].asString)
        assertArrayEquals(picture.readBytes(), URL(question["img1Url"].asString).readBytes())
    }

    @Test
    fun refusesQuestionWithoutTitle() {
        val user = signIn(registerUser())
        val ui = open()
        ui.findViewById<EditText>(R.id.etDescription).setText("只有描述")
        ui.findViewById<View>(R.id.btnPost).performClick()
        // settle lets pending work run before the toast is read.
        settle()
        assertEquals(ui.findViewById<EditText>(R.id.etTitle).hint.toString(), latestToast())
        // A total of "0" shows that nothing reached the server.
        assertEquals("0", user.call("appQuestions/myList")["result"].asJsonObject["total"].asString)
    }
}
