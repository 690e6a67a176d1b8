package com.solvanex.fluentanswer.app

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.mall.ui.OrderConfirmUI
import com.solvanex.fluentanswer.support.addGoods
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.latestDialog
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.rowWithText
import com.solvanex.fluentanswer.support.signIn
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.viewWithText
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Opens the edit screen that [list] started for a result, lets [fill] save it and hands the result back. */
    private fun editFrom(list: AddressListUI, fill: (AddressEditUI) -> Unit) {
        // The list started the edit screen for a result, so its intent is taken from the pending
        // request. Building the edit activity from that same intent carries over whatever the list
        // put in it.
        val request = shadowOf(list).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(AddressEditUI::class.java, request.intent).setup().get()
        fill(edit)
        // The screen is awaited to finish before the toast is read, so the toast checked is the
        // one shown for this save.
        edit.titleHelper.tvRight!!.performClick()
        waitUntil { edit.isFinishing }
        assertEquals("保存成功", latestToast())
        // Feeds the edit screen's result code back to the list as the answer to the same request
        // intent. This is the step that lets the list react to the save, and the callers then wait
        // on the list's rows.
        shadowOf(list).receiveResult(request.intent, shadowOf(edit).resultCode, null)
    }

    /**
     * Replaces the whole text of an EditText found by id, rather than typing key by key.
     */
    private fun AddressEditUI.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Reads the user's addresses straight from the server, as the records array under result, so
     * saved fields can be checked without the UI.
     */
    private fun addresses(user: com.solvanex.fluentanswer.support.TestUser) =
        user.call("appAddr/myList")["result"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

    @Test
    fun addsEditsAndDeletesAddresses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val user = signIn(registerUser())
        val list = launch<AddressListUI>()
        // The title bar's right button on the list opens a blank edit screen for a new address.
        list.titleHelper.tvRight!!.performClick()
        editFrom(list) { edit ->
            edit.titleHelper.tvRight!!.performClick()
            assertEquals("请输入收货人", latestToast())
            edit.type(R.id.etConsignee, "张三")
            edit.type(R.id.etPhone, "12345")
            edit.titleHelper.tvRight!!.performClick()
            assertEquals("请输入正确的手机号", latestToast())
            edit.type(R.id.etPhone, "13800138000")
            edit.titleHelper.tvRight!!.performClick()
            assertEquals("请选择地区", latestToast())
            edit.findViewById<View>(R.id.bt_Location).performClick()
            waitUntil { edit.findViewById<TextView>(R.id.tvArea).text.toString() == "上海市上海市黄浦区" }
            edit.type(R.id.etAddress, "人民路1号")
            // Ticked before editFrom saves; the new row awaited below carries the 默认 label.
            edit.findViewById<View>(R.id.btn_address_check).performClick()
        }
        val root = list.window.decorView
        waitUntil { "张三" in texts(root) }
        assertTrue(texts(rowWithText(root, "张三")).containsAll(listOf("默认", "\u3000\u3000\u3000上海市上海市黄浦区人民路1号")))

        rowWithText(root, "张三").findViewById<View>(R.id.btnEdit).performClick()
        // Only the consignee changes here. The edit screen loads the saved address first, so the
        // name field must read 张三 before it is overwritten.
        editFrom(list) { edit ->
            waitUntil { edit.findViewById<EditText>(R.id.etConsignee).text.toString() == "张三" }
            edit.type(R.id.etConsignee, "李四")
            edit.findViewById<View>(R.id.btn_address_check).performClick()
        }
        waitUntil { "李四" in texts(root) }
        // After the edit the server still holds exactly one address, so the save updated it in
        // place. single() throws on any other count.
        val edited = addresses(user).single()
        assertEquals(listOf("李四", "上海市", "上海市", "黄浦区", "0"),
            listOf("consignee", "province", "city", "area", "hadDefault").map { edited[it].asString })

        rowWithText(root, "李四").findViewById<View>(R.id.btnEdit).performClick()
        editFrom(list) { edit ->
            waitUntil { edit.findViewById<EditText>(R.id.etConsignee).text.toString() == "李四" }
            // Tapping the area opens a picker dialog; confirming it without choosing sets the area
            // to 北京市北京市东城区, the prefix awaited below.
            edit.findViewById<View>(R.id.tvArea).performClick()
            waitUntil { viewWithText(latestDialog().window!!.decorView, "确定") != null }
            clickText(latestDialog().window!!.decorView, "确定")
        }
        waitUntil { texts(root).any { it.startsWith("北京市北京市东城区") } }

        // Deleting must both drop the row from the list and leave the server with no addresses.
        rowWithText(root, "李四").findViewById<View>(R.id.btnDelete).performClick()
        waitUntil { "李四" !in texts(root) }
        assertTrue(addresses(user).isEmpty())
    }

    @Test
    fun choosesTheOrdersAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The goods belong to another user, and the buyer signs in afterwards. The goods are read
        // back through queryApiById so OrderConfirmUI gets a Goods bean filled from the server.
        val goodsId = registerUser().addGoods("水杯")
        val user = signIn(registerUser())
        // A second address added directly through the API with hadDefault "0", giving the list
        // another row to choose later.
        user.call("appAddr/add", "consignee" to "王五", "phone" to "13900139000", "province" to "广东省", "city" to "深圳市",
            "area" to "南山区", "addr" to "科技园", "hadDefault" to "0")
        val goods = Gson().fromJson(user.call("appGoods/queryApiById", "id" to goodsId)["result"], GoodsBean.Goods::class.java)
        val confirm = launch<OrderConfirmUI>(Intent(app, OrderConfirmUI::class.java).putExtra("Goods", goods))
        val address = confirm.findViewById<TextView>(R.id.tvAddress)

        // a default address added on the way shows at once
        confirm.findViewById<View>(R.id.order_address).performClick()
        val list = next<AddressListUI>(confirm)
        list.titleHelper.tvRight!!.performClick()
        // The location button is tapped after the street is typed. The fill waits for the area to
        // be set before editFrom saves, since nothing else waits for the location here.
        editFrom(list) { edit ->
            edit.type(R.id.etConsignee, "赵六")
            edit.type(R.id.etPhone, "13800138000")
            edit.type(R.id.etAddress, "漕溪路")
            edit.findViewById<View>(R.id.bt_Location).performClick()
            edit.findViewById<View>(R.id.btn_address_check).performClick()
            waitUntil { edit.findViewById<TextView>(R.id.tvArea).text.isNotEmpty() }
        }
        // Saving a new address with the default box ticked updates the order screen without any
        // row being chosen; the text shown is area plus street.
        waitUntil { address.text.toString() == "上海市上海市黄浦区漕溪路" }

        waitUntil { "王五" in texts(list.window.decorView) }
        // Choosing a row closes the list at once and puts that address, area and street run
        // together, on the order.
        rowWithText(list.window.decorView, "王五").performClick()
        assertTrue(list.isFinishing)
        assertEquals("广东省深圳市南山区科技园", address.text.toString())
    }
}
