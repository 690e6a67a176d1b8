package com.solvanex.fluentanswer.support

import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.MD5Util

fun md5(text: String): String = MD5Util.getMd5ValueSmall(text)

/** Puts a goods of [this] seller on sale: physical ("0", 5 in stock) or virtual ("1"); answers its id. */
fun TestUser.publish(price: String, goodsType: String = "0", title: String = "旧书一本"): String =
    call("appGoods/add", "typeId" to "1", "goodsTitle" to title, "goodsPrice" to price, "goodsType" to goodsType,
        "goodsNum" to "5", "mianUrl" to "http://127.0.0.1/none.png")["result"].asJsonObject["id"].asString

fun TestUser.addDefaultAddress() = call("appAddr/add", "consignee" to "王五", "phone" to phone, "province" to "北京市",
    "city" to "北京市", "area" to "海淀区", "addr" to "中关村1号", "hadDefault" to "1")

fun TestUser.setPayPassword(pass: String = "123456") = call("appOrders/payPasswrd", "payPassword" to md5(pass), "rePayPassword" to md5(pass))

/** An order of [goodsId] placed and, with [paidWith], paid from the balance; answers its id. */
fun TestUser.order(goodsId: String, paidWith: String? = null): String {
    val id = call("appOrders/add", "goodsId" to goodsId, "goodsNum" to "1", "consignee" to "王五", "phone" to phone,
        "province" to "北京市", "city" to "北京市", "area" to "海淀区", "addr" to "中关村1号")["result"].asJsonObject["id"].asString
    if (paidWith != null) call("appOrders/balanceGoods", "id" to id, "payPassword" to md5(paidWith))
    return id
}

fun TestUser.orderStatus(id: String): String = call("appOrders/queryApiById", "id" to id)["result"].asJsonObject["orderStatus"].asString

fun TestUser.balance(): String = call("appOrders/myBalance")["result"].asJsonObject["actualAmt"].asString

/** The row view at [position] of a list, laid out first as a screen would. */
fun RecyclerView.row(position: Int): View {
    measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2400, MeasureSpec.EXACTLY))
    layout(0, 0, 720, 2400)
    return findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no row $position")
}

/** Types [digits] on a 12-key pad (1-9, blank, 0, delete) as a user taps it; '<' is the delete key. */
fun RecyclerView.typeDigits(digits: String) = digits.forEach { row(when (it) { '0' -> 10; '<' -> 11; else -> it - '1' }).performClick() }
