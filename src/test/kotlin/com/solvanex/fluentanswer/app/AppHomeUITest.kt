package com.solvanex.fluentanswer.app

import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.base.library.view.MyViewPage
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppHomeUITest {

    @Test
    fun startsOnTheFirstTabAndSwitches() {
        val home = launch<AppHomeUI>()
        val group = home.findViewById<HomeTabGroup>(R.id.tabGroup)
        val tabs = (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<HomeTabButton>()
        assertEquals(listOf(true, false, false, false), tabs.map { it.isSelected })
        tabs[3].performClick()
        settle()
        assertEquals(listOf(false, false, false, true), tabs.map { it.isSelected })
        assertEquals(3, home.findViewById<MyViewPage>(R.id.viewPager).currentItem)
    }

    /** The IM stand-in has no second device, so the test reports its statuses to the observer AppHomeUI registered. */
    @Test
    fun loggedInElsewhereSendsToLogin() {
        signIn(registerUser())
        val home = launch<AppHomeUI>()
        @Suppress("UNCHECKED_CAST")
        val observer = AppHomeUI::class.java.getDeclaredField("userStatusObserver").apply { isAccessible = true }.get(home) as Observer<StatusCode>
        observer.onEvent(StatusCode.UNLOGIN)
        assertNull(shadowOf(home).nextStartedActivity)
        assertFalse(home.isFinishing)

        observer.onEvent(StatusCode.PWD_ERROR)
        val login = shadowOf(home).nextStartedActivity
        assertEquals(LoginUI::class.java.name to "您的账号在其他地方登陆", login.component!!.className to login.getStringExtra("Message"))
        assertNull(MyApplication.loginData)
        assertTrue(home.isFinishing)
    }
}
