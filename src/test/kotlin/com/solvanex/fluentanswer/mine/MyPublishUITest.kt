/*
 * Walks one published item through unlisting, relisting and deletion on the "my published" screen,
 * checking both the screen's text and the server status after each step. The text helpers search
 * the window's decor view, and waitUntil waits for the text to change after each server round
 * trip. Opening the row first also checks that it starts the goods details screen with the item's
 * id.
 */
package com.solvanex.fluentanswer.mine

import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.mine.ui.MyPublishUI
import com.solvanex.fluentanswer.support.addGoods
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyPublishUITest {

    @Test
    fun takesGoodsOffAndOnTheShelfAndDeletesThem() {
        val user = signIn(registerUser())
        val id = user.addGoods("书架")
        val ui = launch<MyPublishUI>()
        val root = ui.window.decorView
        waitUntil { "发布中" in texts(root) }
        rowWithText(root, "书架").performClick()
        // The details screen is only read from the next started intent. Its GoodsId extra must
        // equal the id returned by addGoods.
        val details = shadowOf(ui).nextStartedActivity
        assertEquals(GoodsDetailsUI::class.java.name, details.component?.className)
        assertEquals(id, details.getStringExtra("GoodsId"))
        // Reads the server-side status: the test expects "0" after 下架 and "1" after 上架.
        fun status() = user.call("appGoods/queryApiById", "id" to id)["result"].asJsonObject["status"].asString

        clickText(root, "下架")
        waitUntil { "已下架" in texts(root) }
        assertEquals("0", status())
        clickText(root, "上架")
        waitUntil { "发布中" in texts(root) }
        assertEquals("1", status())
        // The item is taken off the shelf again, and is then deleted from the 已下架 state.
        clickText(root, "下架")
        waitUntil { "已下架" in texts(root) }
        clickText(root, "删除")
        waitUntil { "您还未发布过商品" in texts(root) }
        // Once deleted, querying the item by id returns success false.
        assertFalse(user.call("appGoods/queryApiById", "id" to id)["success"].asBoolean)
    }
}
