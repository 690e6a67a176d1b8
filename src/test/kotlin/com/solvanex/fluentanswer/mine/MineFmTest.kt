/*
 * Checks the "我的" tab on the home screen, once for a signed-in user and once for a guest. The
 * signed-in test changes the profile and adds a question through server calls before the screen is
 * launched, so the card's first load shows them. It then taps the card's entries to check which
 * activity each one opens.
 */
package com.solvanex.fluentanswer.mine

import android.widget.ImageView
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.mine.ui.AboutPlatformUi
import com.solvanex.fluentanswer.mine.ui.WalletUi
import com.solvanex.fluentanswer.support.awaitNext
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.tap
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineFmTest {

    /**
     * Launches the home screen and switches to the tab. Any sign-in has to happen before this
     * call.
     */
    private fun mineTab(): AppHomeUI = launch<AppHomeUI>().also { it.tap("我的") }

    @Test
    fun cardShowsTheUserAndTheirCounts() {
        val user = signIn(registerUser("小明"))
        user.call("appUser/editInfo", "company" to "晨光科技", "post" to "工程师")
        user.call("appQuestions/add", "title" to "卡片上的提问", "hadReward" to "0", "qusType" to "0")
        val home = mineTab()
        // The answers label reads "我的回答  " with no count until the counts arrive, so the test
        // waits for both the name and a filled-in count.
        waitUntil { home.findViewById<TextView>(R.id.tvName).text == "小明" && home.findViewById<TextView>(R.id.tvAnswers).text != "我的回答  " }
        assertEquals(listOf("晨光科技", "工程师", "我的提问  1", "我的回答  0"), listOf(R.id.tvCompany, R.id.tvPost, R.id.tvQuestions, R.id.tvAnswers)
            .map { home.findViewById<TextView>(it).text.toString() })
        // With no picture uploaded, the avatar still has a default drawable.
        assertNotNull("the default avatar shows without a picture", home.findViewById<ImageView>(R.id.ivAvatar).drawable)
        home.tap("钱包")
        awaitNext<WalletUi>(home)
    }

    @Test
    fun guestsAreSentToLoginExceptForAbout() {
        // No one is signed in, so the card shows the login prompt instead of a name.
        val home = mineTab()
        assertEquals("登录/注册", home.findViewById<TextView>(R.id.tvName).text.toString())
        home.tap("钱包")
        // For a guest, the wallet entry opens the login screen, while "关于平台" opens directly.
        awaitNext<LoginUI>(home)
        home.tap("关于平台")
        awaitNext<AboutPlatformUi>(home)
    }
}
