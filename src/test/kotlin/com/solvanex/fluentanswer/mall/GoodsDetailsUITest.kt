/*
 * Robolectric tests of the goods details screen and the screens it opens: buying, asking, reviews,
 * preview, the seller's profile, map navigation and sharing into a chat. Goods and reviews are
 * seeded through support helpers. open waits until the review header has been filled in, and opens
 * clicks a view and returns the intent the activity's shadow recorded. Because login state is read
 * when a screen opens, the test reopens the goods screen after signIn before checking the
 * signed-in paths.
 */
package com.solvanex.fluentanswer.mall

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.im.ui.ChatUI
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.QuestionPostUI
import com.solvanex.fluentanswer.app.UserDetailsUI
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.mall.ui.EvaluateInfoUi
import com.solvanex.fluentanswer.mall.ui.EvaluateUi
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mall.ui.GoodsShareUi
import com.solvanex.fluentanswer.mall.ui.OrderConfirmUI
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.solvanex.fluentanswer.support.addGoods
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.latestDialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.review
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import com.solvanex.fluentanswer.support.FundedServer
import com.solvanex.fluentanswer.view.RatingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsUITest {
    @get:Rule
    val server = FundedServer()

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(id: String): GoodsDetailsUI {
        val ui = launch<GoodsDetailsUI>(Intent(app, GoodsDetailsUI::class.java).putExtra("GoodsId", id))
        // The review header starts with 评价（ only once loading has filled it in, so callers can
        // read fields right away.
        waitUntil { ui.text(R.id.tv_evaluate).startsWith("评价（") }
        return ui
    }

    private fun GoodsDetailsUI.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The screen [ui] opened on a click of [id]. */
    private fun GoodsDetailsUI.opens(id: Int): Intent {
        // Returns the intent recorded for this click, which is the next one not yet taken from the
        // shadow.
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun showsTheGoodsAndSendsBuyersOn() {
        val seller = registerUser("卖家甲")
        val id = seller.addGoods("旧吉他", "goodsPrice" to "12.5", "img1Url" to "g1.png", "img2Url" to "g2.png")
        var ui = open(id)
        assertEquals("旧吉他", ui.text(R.id.tvName))
        // The price is split across two views: 12.5 is shown as 12. and 50, two decimal places.
        assertEquals("12." to "50", ui.text(R.id.tv_goodsPrice) to ui.text(R.id.tv_goodsPrice1))
        assertEquals("卖家甲", ui.text(R.id.mall_nickname))
        assertEquals("上海市黄浦区", ui.text(R.id.tv4))
        assertEquals("评价（0）", ui.text(R.id.tv_evaluate))
        // Two seeded images give two items in the image strip.
        assertEquals(2, ui.findViewById<RecyclerView>(R.id.goods_image_rv).adapter!!.itemCount)
        // A guest who taps buy or ask is sent to LoginUI instead of the order or question screen.
        assertEquals(LoginUI::class.java.name, ui.opens(R.id.btnBuy).component!!.className)
        assertEquals(LoginUI::class.java.name, ui.opens(R.id.btn_questions).component!!.className)

        signIn(registerUser())
        ui = open(id)
        val order = ui.opens(R.id.btnBuy)
        assertEquals(OrderConfirmUI::class.java.name, order.component!!.className)
        // The order screen receives the whole goods as a serializable Goods extra, and its id must
        // match.
        assertEquals(id, (order.getSerializableExtra("Goods") as GoodsBean.Goods).id)
        val ask = ui.opens(R.id.btn_questions)
        assertEquals(QuestionPostUI::class.java.name to id, ask.component!!.className to ask.getStringExtra("GoodsId"))
        val reviews = ui.opens(R.id.mall_tv_more)
        assertEquals(EvaluateUi::class.java.name to id, reviews.component!!.className to reviews.getStringExtra("GoodsId"))
        assertEquals(PreviewUI::class.java.name, ui.opens(R.id.banner).component!!.className)
        val profile = ui.opens(R.id.mall_head_iv)
        // The seller's profile is opened with the seller's data.yunxinId under ID.
        assertEquals(UserDetailsUI::class.java.name to seller.data.yunxinId, profile.component!!.className to profile.getStringExtra("ID"))
    }

    @Test
    fun handsTheShipFromPlaceToAMapApp() {
        val ui = open(registerUser().addGoods("旧书桌"))
        ui.findViewById<View>(R.id.addr_ll).performClick()
        // With no map app installed, tapping the address only shows a toast.
        assertEquals("没有可导航软件", latestToast())

        // Installing a package with this name makes it appear as a choice in the navigation
        // dialog.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.baidu.BaiduMap"
            applicationInfo = ApplicationInfo().apply { packageName = "com.baidu.BaiduMap" }
        })
        ui.findViewById<View>(R.id.addr_ll).performClick()
        clickText(latestDialog().window!!.decorView, "百度地图")
        val map = shadowOf(ui).nextStartedActivity
        // The chosen map app receives an ACTION_VIEW intent aimed at its package, with the
        // coordinates in the data URI.
        assertEquals(Intent.ACTION_VIEW to "com.baidu.BaiduMap", map.action to map.`package`)
        assertTrue(map.dataString!!.contains("latlng:31.2304,121.4737"))
    }

    @Test
    fun showsReviewsWithTheirTotalAndPages() {
        val seller = registerUser()
        val id = seller.addGoods("网课", "goodsType" to "1", "goodsPrice" to "1")
        val buyer = registerUser("买家乙")
        (1..11).forEach { buyer.review(id, seller, "评价$it") }
        val ui = open(id)
        assertEquals("评价（11）", ui.text(R.id.tv_evaluate))
        assertEquals("买家乙" to "评价11", ui.text(R.id.mall_evaluate_nickname) to ui.text(R.id.mall_evaluate_msg))

        ui.findViewById<View>(R.id.mall_tv_more).performClick()
        val all = next<EvaluateUi>(ui)
        val list = all.findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
        // The review list pages 10 then 11, the same way as the feed paging.
        waitUntil { list.adapter!!.itemCount == 10 }
        list.scrollBy(0, 100000)
        waitUntil { list.adapter!!.itemCount == 11 }
        // Scrolling back to the top binds the row holding 评价11 so it can be clicked.
        list.scrollToPosition(0)
        waitUntil { texts(all.window.decorView).contains("评价11") }
        rowWithText(all.window.decorView, "评价11").performClick()
        val one = next<EvaluateInfoUi>(all)
        assertTrue(texts(one.window.decorView).containsAll(listOf("买家乙", "评价11")))
    }

    /** The review screen opened without a review shows no stars. */
    @Test
    fun reviewScreenWithoutAReviewShowsNoStars() {
        val one = launch<EvaluateInfoUi>()
        // Opened with no extras, the review screen leaves the rating at 0.
        assertEquals(0, one.findViewById<RatingView>(R.id.workRating).checkProgress)
    }

    @Test
    fun sharesTheGoodsIntoAFriendsChat() {
        val id = registerUser().addGoods("旧相机", "goodsPrice" to "66")
        val friend = registerUser("好友丙")
        val me = signIn(registerUser("我"))
        val friends = NIMClient.getService(FriendService::class.java)
        // The friend request is sent as me, accepted as the friend, and then me is signed in
        // again, so the share list holds the friend.
        friends.addFriend(AddFriendData(friend.data.yunxinId, VerifyType.VERIFY_REQUEST, ""))
        signIn(friend)
        friends.ackAddFriendRequest(me.data.yunxinId, true)
        signIn(me)

        val ui = open(id)
        ui.titleHelper.btnMore.performClick()
        val share = next<GoodsShareUi>(ui)
        waitUntil { texts(share.window.decorView).contains("好友丙") }
        rowWithText(share.window.decorView, "好友丙").performClick()
        // Picking a friend sends the share, shows a toast naming them and closes the share screen.
        assertEquals("已分享给好友丙", latestToast())
        assertTrue(share.isFinishing)

        signIn(friend)
        // The friend opens a one-to-one chat with me; the shared card shows the title and the
        // price formatted as ¥66.00.
        val chat = launch<ChatUI>(Intent(app, ChatUI::class.java).putExtra("account", me.data.yunxinId).putExtra("type", SessionTypeEnum.P2P))
        waitUntil { texts(chat.window.decorView).containsAll(listOf("旧相机", "¥66.00")) }
        clickText(chat.window.decorView, "旧相机")
        // Tapping the card opens the goods again, keyed by GoodsId.
        assertEquals(id, shadowOf(chat).nextStartedActivity.getStringExtra("GoodsId"))
    }
}
