/*
 * Robolectric tests of releasing and editing goods: ordinary goods from the mall tab, resource
 * goods, form checks and edits from the user's list. Before each test, setUp grants the
 * fine-location permission and signs in a new user, whose goods myGoods reads back from the
 * server. Each test fills the form through type, pick and pickImages, posts it, waits for the
 * screen to finish and then checks the stored fields. The refusal tests instead check the toast
 * and that nothing was stored.
 */
package com.solvanex.fluentanswer.mall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseEditUi
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseResEditUi
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseResUi
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseUi
import com.solvanex.fluentanswer.mall.ui.PreviewUI
import com.solvanex.fluentanswer.mine.ui.MyPublishUI
import com.solvanex.fluentanswer.support.addGoods
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.settle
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
import com.solvanex.fluentanswer.support.viewWithText
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoodsReleaseTest {
    /**
     * Set in setUp before every test; myGoods and addGoods act as this user.
     */
    private lateinit var user: TestUser

    @Before
    fun setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        user = signIn(registerUser())
    }

    /**
     * Returns the records of the signed-in user's goods list as JSON objects; an empty list means
     * nothing was posted.
     */
    private fun myGoods(): List<JsonObject> =
        user.call("appGoods/myList")["result"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    /**
     * Sets the text of the EditText with this id, looked up under this view.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun releasesOrdinaryGoodsFromTheMall() {
        // Index 1 opens the home screen on the mall tab, where the release button lives.
        val home = launch<AppHomeUI>(Intent(RuntimeEnvironment.getApplication(), AppHomeUI::class.java).putExtra("Index", 1))
        // The root of the mall tab is kept so the test can later see the new goods appear in that
        // tab.
        val mall = home.findViewById<View>(R.id.btnRelease).rootView
        home.findViewById<View>(R.id.btnRelease).performClick()
        clickText(latestDialog().window!!.decorView, "普通商品发布")
        val ui = next<CommodityReleaseUi>(home)
        val root = ui.window.decorView
        // The address field fills in asynchronously, so the test waits until it names the city
        // before filling the form.
        waitUntil { ui.findViewById<TextView>(R.id.btnAddress).text.contains("上海市") }
        root.type(R.id.mall_et, "二手相机")
        root.type(R.id.etContent, "九成新")
        root.type(R.id.btn_goods_sku, "2")
        // The field with id btn_goods_postage carries the price: 99.5 comes back as goodsPrice
        // 99.50.
        root.type(R.id.btn_goods_postage, "99.5")
        ui.findViewById<View>(R.id.btn_goods_type).performClick()
        waitUntil { viewWithText(latestDialog().window!!.decorView, "数码") != null }
        clickText(latestDialog().window!!.decorView, "数码")
        // The icon picks the main picture; the first cell of the image grid adds two more
        // pictures.
        ui.findViewById<View>(R.id.ivIcon).performClick()
        pickImages(ui, pictureFile("main"))
        ui.findViewById<RecyclerView>(R.id.imageRecycler).getChildAt(0).performClick()
        pickImages(ui, pictureFile("a"), pictureFile("b"))
        // After images are added, the first cell opens a preview of both, and paging moves its
        // counter from 1/2 to 2/2.
        ui.findViewById<RecyclerView>(R.id.imageRecycler).getChildAt(0).performClick()
        val preview = next<PreviewUI>(ui)
        assertEquals("1/2", preview.findViewById<TextView>(R.id.tvNum).text.toString())
        preview.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        assertEquals("2/2", preview.findViewById<TextView>(R.id.tvNum).text.toString())
        ui.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("发布成功", latestToast())
        val goods = myGoods().single()
        assertEquals("二手相机", goods["goodsTitle"].asString)
        assertEquals("99.50", goods["goodsPrice"].asString)
        assertEquals("数码", goods["typeName"].asString)
        assertEquals("上海市", goods["province"].asString)
        // Two extra pictures fill img1Url and img2Url, with the main picture in mianUrl and no
        // third slot.
        assertTrue(goods.has("img2Url") && goods.has("mianUrl") && !goods.has("img3Url"))
        // The new goods shows up in the mall tab that launched the release.
        waitUntil { texts(mall).contains("二手相机") }
    }

    @Test
    fun releasesResourceGoods() {
        val ui = launch<CommodityReleaseResUi>()
        ui.window.decorView.type(R.id.mall_et, "考研讲义")
        ui.window.decorView.type(R.id.etContent, "全套")
        ui.window.decorView.type(R.id.btn_goods_postage, "5")
        ui.findViewById<View>(R.id.btn_goods_type).performClick()
        waitUntil { viewWithText(latestDialog().window!!.decorView, "文档资料") != null }
        clickText(latestDialog().window!!.decorView, "文档资料")
        ui.findViewById<View>(R.id.btn_file_type).performClick()
        clickText(latestDialog().window!!.decorView, "word")
        ui.findViewById<View>(R.id.ivIcon).performClick()
        pickImages(ui, pictureFile("cover"))
        ui.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { ui.isFinishing }
        val goods = myGoods().single()
        assertEquals("1", goods["goodsType"].asString)
        assertEquals("word", goods["fileType"].asString)
        assertEquals("5.00", goods["goodsPrice"].asString)
        // The resource form has no quantity field, so goodsNum is absent from the stored goods.
        assertFalse(goods.has("goodsNum"))
    }

    @Test
    fun refusesGoodsWithoutTitleOrMainPicture() {
        val ui = launch<CommodityReleaseUi>()
        ui.findViewById<View>(R.id.btnPost).performClick()
        // With an empty form, the title is checked first.
        assertEquals("请输入商品标题", latestToast())
        ui.window.decorView.type(R.id.mall_et, "台灯")
        ui.window.decorView.type(R.id.etContent, "好用")
        ui.window.decorView.type(R.id.btn_goods_sku, "1")
        ui.findViewById<View>(R.id.btn_goods_type).performClick()
        waitUntil { viewWithText(latestDialog().window!!.decorView, "家居") != null }
        clickText(latestDialog().window!!.decorView, "家居")
        ui.findViewById<View>(R.id.btnPost).performClick()
        // With title, content, quantity and type set but no price, the price prompt follows.
        assertEquals("请输入价格", latestToast())
        ui.window.decorView.type(R.id.btn_goods_postage, "8")
        ui.findViewById<View>(R.id.btnPost).performClick()
        // With a price present, a missing main picture is the last thing refused.
        assertEquals("请选择主图", latestToast())
        // Settling ensures no delayed post or finish happens after the refusal.
        settle()
        assertFalse(ui.isFinishing)
        assertTrue(myGoods().isEmpty())
    }

    private fun Activity.pick(id: Int, label: String) {
        findViewById<View>(id).performClick()
        // The choice dialog fills its list asynchronously, so the label is waited for before it is
        // clicked.
        waitUntil { viewWithText(latestDialog().window!!.decorView, label) != null }
        clickText(latestDialog().window!!.decorView, label)
    }

    private fun Activity.postWithPrice(price: String): String? {
        // Types the price, presses post and returns the toast shown for it.
        window.decorView.type(R.id.btn_goods_postage, price)
        findViewById<View>(R.id.btnPost).performClick()
        return latestToast()
    }

    /** A price that is only a decimal point is refused with the price hint on the release and resource forms. */
    @Test
    fun refusesAPriceThatIsOnlyAPoint() {
        val ui = launch<CommodityReleaseUi>()
        listOf(R.id.mall_et to "台灯", R.id.etContent to "好用", R.id.btn_goods_sku to "1").forEach { (id, text) -> ui.window.decorView.type(id, text) }
        ui.pick(R.id.btn_goods_type, "家居")
        assertEquals("请输入价格", ui.postWithPrice("."))

        val res = launch<CommodityReleaseResUi>()
        listOf(R.id.mall_et to "讲义", R.id.etContent to "全套").forEach { (id, text) -> res.window.decorView.type(id, text) }
        res.pick(R.id.btn_goods_type, "文档资料")
        res.pick(R.id.btn_file_type, "word")
        assertEquals("请输入价格", res.postWithPrice("."))

        val id = user.addGoods("旧讲义", "goodsType" to "1", "fileType" to "ppt")
        val edit = launch<CommodityReleaseResEditUi>(Intent(RuntimeEnvironment.getApplication(), CommodityReleaseResEditUi::class.java).putExtra("GoodsId", id))
        waitUntil { edit.findViewById<EditText>(R.id.mall_et).text.toString() == "旧讲义" }
        // The resource edit form, loaded with an existing goods, applies the same price check.
        assertEquals("请输入价格", edit.postWithPrice("."))
    }

    @Test
    fun editsBothKindsFromMyGoods() {
        val plain = user.addGoods("旧台灯", "img1Url" to "p1.png", "img2Url" to "p2.png")
        val doc = user.addGoods("旧讲义", "goodsType" to "1", "fileType" to "ppt")
        val list = launch<MyPublishUI>()
        waitUntil { texts(list.window.decorView).contains("旧讲义") }
        rowWithText(list.window.decorView, "旧台灯").findViewById<View>(R.id.btnEdit).performClick()
        val edit = next<CommodityReleaseEditUi>(list)
        waitUntil { edit.findViewById<EditText>(R.id.mall_et).text.toString() == "旧台灯" }
        edit.window.decorView.type(R.id.mall_et, "新台灯")
        // Deleting the first picture moves p2 into img1Url and leaves img2Url empty.
        edit.findViewById<RecyclerView>(R.id.imageRecycler).getChildAt(0).findViewById<View>(R.id.btnDel).performClick()
        edit.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { edit.isFinishing }
        val edited = user.call("appGoods/queryApiById", "id" to plain)["result"].asJsonObject
        assertEquals("新台灯", edited["goodsTitle"].asString)
        assertTrue(edited["img1Url"].asString.endsWith("/p2.png"))
        assertFalse(edited.has("img2Url"))

        rowWithText(list.window.decorView, "旧讲义").findViewById<View>(R.id.btnEdit).performClick()
        val resEdit = next<CommodityReleaseResEditUi>(list)
        waitUntil { resEdit.findViewById<EditText>(R.id.mall_et).text.toString() == "旧讲义" }
        resEdit.findViewById<View>(R.id.btn_file_type).performClick()
        clickText(latestDialog().window!!.decorView, "excel")
        resEdit.findViewById<View>(R.id.ivIcon).performClick()
        pickImages(resEdit, pictureFile("newcover"))
        resEdit.findViewById<View>(R.id.btnPost).performClick()
        waitUntil { resEdit.isFinishing }
        val doc2 = user.call("appGoods/queryApiById", "id" to doc)["result"].asJsonObject
        assertEquals("excel", doc2["fileType"].asString)
        assertEquals("旧讲义", doc2["goodsTitle"].asString)
        // The cover picked during the edit replaced the stored one, so mianUrl no longer ends in
        // /main.png.
        assertFalse(doc2["mianUrl"].asString.endsWith("/main.png"))
        // Edits update the existing goods in place, so the list still holds the two seeded goods.
        assertEquals(2, myGoods().size)
    }
}
