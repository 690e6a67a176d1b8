/*
 * Checks MyGoodsUI: goods added through the API for the signed-in user are listed with their price
 * and open GoodsDetailsUI when tapped. A second part binds the screen's adapter directly, with no
 * server, to check a price that has no decimal part.
 */
package com.solvanex.fluentanswer.app

import android.widget.FrameLayout
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.GoodsListBean
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.solvanex.fluentanswer.support.addGoods
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyGoodsUITest {

    @Test
    fun listsMyGoodsAndOpensThem() {
        val user = signIn(registerUser())
        val id = user.addGoods("木椅", "goodsPrice" to "30.5")
        val ui = launch<MyGoodsUI>()
        val root = ui.window.decorView
        waitUntil { "木椅" in texts(root) }
        // 30.5 is shown in two views: the whole part with its dot, "30.", and a two-digit
        // fraction, "50".
        assertTrue(texts(rowWithText(root, "木椅")).containsAll(listOf("30.", "50")))
        rowWithText(root, "木椅").performClick()
        val details = shadowOf(ui).nextStartedActivity
        // The row opens GoodsDetailsUI with the server's goods id under GoodsId.
        assertEquals(GoodsDetailsUI::class.java.name to id, details.component!!.className to details.getStringExtra("GoodsId"))

        // a price that comes without a dot shows whole
        val adapter = MyGoodsUI.BaseCommodityAdapter(ui)
        adapter.resetNotify(listOf(GoodsListBean.Goods().apply { goodsTitle = "凳子"; goodsPrice = "30" }))
        val holder = adapter.onCreateViewHolder(FrameLayout(ui), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals("30", holder.itemView.findViewById<TextView>(R.id.tv_goodsPrice).text.toString())
    }
}
