package com.solvanex.fluentanswer.app

import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.base.library.view.MyViewPage
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppHomeUITest {

    @Test
    fun startsOnTheFirstTabAndSwitches() {
        val home = launch<AppHomeUI>()
        val group = home.findViewById<HomeTabGroup>(R.id.tabGroup)
        // Only HomeTabButton children count as tabs. Four are expected, with the first selected at
        // launch.
        val tabs = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<HomeTabButton>()
        assertEquals(listOf(true, false, false, false), tabs.map { it.isSelected })
        tabs[3].performClick()
        settle()
        assertEquals(listOf(false, false, false, true), tabs.map { it.isSelected })
        // Selecting the fourth tab moves the pager to index 3.
        assertEquals(3, home.findViewById<MyViewPage>(R.id.viewPager).currentItem)
    }

    @Test
    fun loggedInElsewhereSendsToLogin() {
        val user = signIn(registerUser())
        val home = launch<AppHomeUI>()
        // A plain logout from the IM client is not a takeover: the home screen neither opens
        // another screen nor finishes.
        NIMClient.getService(AuthService::class.java).logout()
        settle()
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(home.isFinishing)

        signIn(user)
        // What the other device's login records: it now holds the account.
        File(System.getProperty("fluentanswer.im.accounts") + ".sessions", user.data.yunxinId!!).writeText("another device")
        // Once the session file names another device, the home screen must open LoginUI with the
        // takeover message, clear MyApplication.loginData and finish.
        waitUntil { shadowOf(home).peekNextStartedActivity() != null }
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginUI::class.java.name to "您的账号在其他地方登陆", login.component!!.className to login.getStringExtra("Message"))
        assertNull(MyApplication.loginData)
        assertTrue(home.isFinishing)
    }
}
