package com.solvanex.fluentanswer.mall

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseUi
import com.solvanex.fluentanswer.support.TestUser
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.latestDialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.pickImages
import com.solvanex.fluentanswer.support.pictureFile
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsReleaseTest {
    private lateinit var user: TestUser

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        user = signIn(registerUser())
    }

    private fun myGoods(): List<JsonObject> =
        user.call("appGoods/myList")["result"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun releasesOrdinaryGoodsFromTheMall() {
        val home = launch<AppHomeUI>(Intent(RuntimeEnvironment.getApplication(), AppHomeUI::class.java).putExtra("Index", 1))
        val mall = home.findViewById<View>(R.id.btnRelease).rootView
        home.findViewById<View>(R.id.btnRelease).performClick()
        clickText(latestDialog().window!!.decorView, "普通商品发布")
        val ui = next<CommodityReleaseUi>(home)
        val root = ui.window.decorView
        waitUntil { ui.findViewById<android.widget.TextView>(R.id.btnAddress).text.contains("上海市") }
        root.type(R.id.mall_et, "二手相机")
        root.type(R.id.etContent, "九成新")
        root.type(R.id.btn_goods_sku, "2")
        root.type(R.id.btn_goods_postage, "99.5")
        ui.findViewById<View>(R.id.btn_goods_type).performClick()
        waitUntil { latestDialog().isShowing }
        clickText(latestDialog().window!!.decorView, "数码")
        ui.findViewById<View>(R.id.ivIcon).performClick()
        pickImages(ui, pictureFile("main"))
        ui.findViewById<RecyclerView>(R.id.imageRecycler).getChildAt(0).performClick()
        pickImages(ui, pictureFile("a"), pictureFile("b"))
        ui.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("发布成功", latestToast())
        val goods = myGoods().single()
        assertEquals("二手相机", goods["goodsTitle"].asString)
        assertEquals("99.50", goods["goodsPrice"].asString)
        assertEquals("数码", goods["typeName"].asString)
        assertEquals("上海市", goods["province"].asString)
        assertTrue(goods.has("img2Url") && goods.has("mianUrl") && !goods.has("img3Url"))
        waitUntil { texts(mall).contains("二手相机") }
    }
}
