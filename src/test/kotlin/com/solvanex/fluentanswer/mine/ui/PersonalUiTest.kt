/*
 * Robolectric tests of PersonalUi, the profile editor opened from the Mine tab's userLayout, with
 * native graphics so bitmaps are real. personal() opens the tab for a user and then the editor,
 * waiting until contentView is visible. It returns both screens so a test can check the tab
 * afterwards. save() clicks tvRight and then waits on awaitLoading. Tests cover saving the
 * nickname, company, hometown and a cropped avatar to both the server and the IM user info, the
 * refusal of an empty nickname, logout, and the industry and interest pickers, whose results are
 * handed back with returnResult.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.netease.im.config.UserInfoProviderConfig
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.find
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.mineTab
import com.solvanex.fluentanswer.support.open
import com.solvanex.fluentanswer.support.photo
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.returnResult
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PersonalUiTest {

    private fun text(ui: Activity, id: Int) = ui.findViewById<TextView>(id).text.toString()

    /**
     * Answers (home, ui); a visible contentView marks the profile as loaded.
     */
    private fun personal(user: com.solvanex.fluentanswer.support.TestUser) = mineTab(user).let { home ->
        home to open<PersonalUi>(home, R.id.userLayout).also { ui -> waitUntil { ui.findViewById<View>(R.id.contentView).visibility == View.VISIBLE } }
    }

    private fun save(ui: Activity) {
        ui.findViewById<View>(R.id.tvRight).performClick()
        awaitLoading()
    }

    /**
     * Searches the view tree for a TextView whose text equals text exactly.
     */
    private fun View.hasText(text: String) = find(this) { it is TextView && it.text.toString() == text } != null

    @Test
    fun savesProfileWithCroppedAvatarToServerAndIm() {
        val user = registerUser("小周")
        val (home, ui) = personal(user)
        assertEquals("小周", text(ui, R.id.et1))
        ui.findViewById<EditText>(R.id.et1).setText("周周")
        ui.findViewById<EditText>(R.id.et4).setText("星海科技")
        // bt_home_choice opens a dialog; clicking its 确定 with the default selection later saves
        // the hometown as 北京市北京市东城区.
        ui.findViewById<View>(R.id.bt_home_choice).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.window!!.decorView.hasText("确定") } == true }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")

        ui.findViewById<View>(R.id.mall_personal).performClick()
        pick(ui, photo("avatar.png"))
        // The crop screen writes the square it cut to the address it was given.
        val crop = shadowOf(ui).nextStartedActivity
        val output = crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // This solid 48x48 bitmap is the avatar that the server must later serve back with a width
        // of 48.
        ui.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xff2080c0.toInt()) }.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(ui).receiveResult(crop, Activity.RESULT_OK, Intent().putExtra(MediaStore.EXTRA_OUTPUT, output))
        // An avatarPath containing /upload/ shows the cropped file was uploaded and replaced by a
        // server path before saving.
        waitUntil { ui.avatarPath?.contains("/upload/") == true }

        save(ui)
        waitUntil { ui.isFinishing }
        val info = user.call("appUser/getUserInfo")["result"].asJsonObject
        assertEquals("周周", info["nickName"].asString)
        assertEquals(listOf("星海科技", "北京市北京市东城区"), listOf(info["company"].asString, info["hometown"].asString))
        val avatar = info["imgUrl"].asString
        // The avatar URL is fetched and decoded to show that the stored file is the 48-pixel crop
        // and not the picked photo.
        assertEquals(48, URL(avatar).openStream().use { BitmapFactory.decodeStream(it) }.width)
        val im = UserInfoProviderConfig().getUserInfo(user.data.yunxinId)!!
        // The IM user info must carry the same nickname and avatar URL as the server.
        assertEquals(listOf("周周", avatar), listOf(im.name, im.avatar))
        // The Mine tab has to show the new name once the editor has finished.
        waitUntil { text(home, R.id.tvName) == "周周" }
    }

    @Test
    fun keepsTheScreenWhenTheServerRefusesAnEmptyNickname() {
        val (_, ui) = personal(registerUser())
        ui.findViewById<EditText>(R.id.et1).setText("")
        save(ui)
        // The refusal comes back as a toast, and the editor stays open so the nickname can be
        // corrected.
        assertEquals("昵称不能为空", latestToast())
        assertFalse(ui.isFinishing)
    }

    @Test
    fun logsOutAndTheMineTabThenLeadsToLogin() {
        val user = registerUser()
        val (home, ui) = personal(user)
        // btn_submit logs out: the editor finishes and loginData is cleared before the call
        // returns.
        ui.findViewById<View>(R.id.btn_submit).performClick()
        assertTrue(ui.isFinishing)
        assertNull(MyApplication.loginData)
        settle()
        // After settle, the tab shows its logged-out label and its userLayout now leads to LoginUI
        // instead of the editor.
        assertEquals("登录/注册", text(home, R.id.tvName))
        open<LoginUI>(home, R.id.userLayout)
    }

    @Test
    fun choosesOneIndustryAcrossCategories() {
        val (_, ui) = personal(registerUser())
        val industry = open<IndustryUi>(ui, R.id.tv_industry)
        waitUntil { industry.window.decorView.hasText("互联网") }
        industry.findViewById<View>(R.id.tvRight).performClick()
        // Confirming with nothing chosen shows a toast and keeps the picker open.
        assertEquals("请选择行业", latestToast())
        assertFalse(industry.isFinishing)
        clickText(industry.window.decorView, "互联网")
        clickText(industry.window.decorView, "产品经理")
        clickText(industry.window.decorView, "金融")
        clickText(industry.window.decorView, "银行")
        industry.findViewById<View>(R.id.tvRight).performClick()
        assertTrue(industry.isFinishing)
        returnResult(ui, industry)
        // 产品经理 and then 银行 are chosen in two categories, but only the last survives, so one
        // industry is kept across all categories.
        assertEquals("银行", text(ui, R.id.tv_industry))
    }

    @Test
    fun choosesSeveralInterestsCommaJoined() {
        val (_, ui) = personal(registerUser())
        val interests = open<InterestUi>(ui, R.id.tv_interest)
        waitUntil { interests.window.decorView.hasText("篮球") }
        interests.findViewById<View>(R.id.tvRight).performClick()
        assertEquals("请至少选择一种兴趣", latestToast())
        assertFalse(interests.isFinishing)
        listOf("篮球", "足球", "音乐", "足球").forEach { clickText(interests.window.decorView, it) }
        interests.findViewById<View>(R.id.tvRight).performClick()
        assertTrue(interests.isFinishing)
        returnResult(ui, interests)
        // 足球 clicked twice is toggled off, leaving 篮球 and 音乐 joined by a comma in click order.
        assertEquals("篮球,音乐", text(ui, R.id.tv_interest))
    }
}
