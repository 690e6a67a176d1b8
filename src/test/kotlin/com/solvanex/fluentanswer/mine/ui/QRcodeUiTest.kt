package com.solvanex.fluentanswer.mine.ui

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.com.google.zxing.decode.BitmapDecoder
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.mineTab
import com.solvanex.fluentanswer.support.open
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.texts
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QRcodeUiTest {

    @Test
    fun showsTheBusinessCardWithAQrCodeOfTheUser() {
        val user = registerUser("名片君")
        user.call("appUser/editInfo", "company" to "星海科技", "post" to "设计师")
        val ui = open<QRcodeUi>(mineTab(user), R.id.tvQrCode)
        waitUntil { ui.findViewById<TextView>(R.id.mall_nickname).text.toString() == "名片君" }
        assertTrue(ui.texts().containsAll(listOf("星海科技", "设计师")))
        val qr = ui.findViewById<ImageView>(R.id.QrCode_iv)
        waitUntil { qr.drawable is BitmapDrawable }
        assertEquals("sunda" + user.data.yunxinId, BitmapDecoder(ui).getRawResult((qr.drawable as BitmapDrawable).bitmap)!!.text)
    }

    @Test
    fun opensAboutPlatformEvenSignedOut() {
        val ui = open<AboutPlatformUi>(mineTab(null), R.id.tvAbout)
        assertTrue(ui.texts().contains("关于平台"))
    }
}
