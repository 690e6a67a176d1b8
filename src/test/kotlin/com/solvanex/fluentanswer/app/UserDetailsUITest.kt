/*
 * Robolectric tests of UserDetailsUI opened on another user's profile, on the user's own profile,
 * and on an IM account the server doesn't know. Data is seeded through server calls by registered
 * users, and profile launches the screen keyed by the account's data.yunxinId. Assertions wait
 * until the loaded texts appear. The clicks are then checked through the next intent recorded by
 * the activity's shadow.
 */
package com.solvanex.fluentanswer.app

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.netease.im.ui.ChatUI
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.support.TestUser
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.friends
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserDetailsUITest {

    /**
     * The screen reads the account under ID, with Type set to 1 in every test here.
     */
    private fun profile(of: TestUser) = launch<UserDetailsUI>(Intent(RuntimeEnvironment.getApplication(), UserDetailsUI::class.java)
        .putExtra("ID", of.data.yunxinId).putExtra("Type", "1"))

    @Test
    fun friendsProfileShowsInfoQuestionsAndGoods() {
        val (me, friend) = friends()
        friend.call("appUser/editInfo", "hometown" to "杭州", "hobby" to "登山")
        friend.call("appQuestions/add", "title" to "山上几点日出", "hadReward" to "0", "qusType" to "0")
        // The signed-in user's own question is seeded so the test can show that only the viewed
        // user's questions are listed.
        me.call("appQuestions/add", "title" to "晚饭吃什么", "hadReward" to "0", "qusType" to "0")
        val goods = friend.call("appGoods/add", "typeId" to 1, "goodsTitle" to "登山杖", "mianUrl" to "g.png",
            "goodsNum" to 2, "goodsPrice" to "80")["result"].asJsonObject["id"].asString

        val ui = profile(friend)
        // Waits for the header, the info fields, the friend's question and the send-message button
        // together.
        waitUntil { ui.texts().containsAll(listOf(friend.nickName, "杭州", "登山", "山上几点日出", "发送消息")) }
        assertFalse(ui.texts().contains("晚饭吃什么"))
        ui.clickText("发送消息")
        assertEquals(ChatUI::class.java.name, shadowOf(ui).nextStartedActivity.component!!.className)

        // Tab index 2 holds the goods list; tapping a title opens GoodsDetailsUI with that goods
        // id under GoodsId.
        ui.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        ui.clickText("登山杖")
        shadowOf(ui).nextStartedActivity.let {
            assertEquals(GoodsDetailsUI::class.java.name, it.component!!.className)
            assertEquals(goods, it.getStringExtra("GoodsId"))
        }
    }

    @Test
    fun ownProfileOffersNoFriendAction() {
        val me = signIn(registerUser())
        val ui = profile(me)
        // user_add may not exist yet while loading, so it is read with ?.; the user's own profile
        // hides both add-friend controls.
        waitUntil { ui.findViewById<View>(R.id.user_add)?.visibility == View.GONE && ui.texts().contains(me.nickName) }
        assertEquals(View.GONE, ui.findViewById<View>(R.id.user_add_off).visibility)
    }

    /** The profile of an IM account the server doesn't know shows its header and info tab with empty fields. */
    @Test
    fun unknownAccountShowsAnEmptyProfile() {
        signIn(registerUser())
        val ui = launch<UserDetailsUI>(Intent(RuntimeEnvironment.getApplication(), UserDetailsUI::class.java)
            .putExtra("ID", "gone-account").putExtra("Type", "1"))
        // The wait is on the hometown field being shown, not on any text, because an unknown
        // account fills in nothing.
        waitUntil { ui.findViewById<View>(R.id.tvHometown).isShown }
        assertEquals("", ui.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("", ui.findViewById<TextView>(R.id.tvHometown).text.toString())
    }
}
