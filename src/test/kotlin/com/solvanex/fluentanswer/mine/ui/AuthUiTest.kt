/*
 * Tests the identity, enterprise and professional certification screens, each opened from the mine
 * tab. Each test checks the screen's local refusals, picks photos, submits, and reads the
 * submission back from the server. assertServed downloads each returned image URL and compares its
 * bytes with the local file, which proves the exact picked file was uploaded. The tests set audit
 * results directly on the server and reopen the screen to check the refused ("-1"), pending ("0")
 * and passed ("1") states. They wait for awaitLoading before reading the button.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.TestUser
import com.solvanex.fluentanswer.support.awaitLoading
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.clickText
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.mineTab
import com.solvanex.fluentanswer.support.open
import com.solvanex.fluentanswer.support.photo
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.registerUser
import com.solvanex.fluentanswer.support.settle
import com.solvanex.fluentanswer.support.waitUntil
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AuthUiTest {

    /**
     * kind is "Id", "Ent" or "Post", spliced into the endpoint name. The result is JSON null when
     * nothing has been submitted.
     */
    private fun cert(user: TestUser, kind: String) = user.call("appCert/query${kind}ById")["result"]

    private fun assertServed(url: String, path: String) = assertArrayEquals(File(path).readBytes(), URL(url).readBytes())

    /**
     * Waits for loading after the click, so a toast or server state checked next reflects this
     * submit.
     */
    private fun submit(ui: Activity) {
        ui.findViewById<View>(R.id.btn_submit).performClick()
        awaitLoading()
    }

    @Test
    fun identityCertificationUploadsBothPagesForReview() {
        val user = registerUser()
        val home = mineTab(user)
        val ui = open<AuthUi1>(home, R.id.tvAuthId).also { settle() }
        submit(ui)
        // With no photos, the first refusal asks for the portrait page.
        assertEquals("请上传人像页", latestToast())
        val front = photo("id_front.png")
        // A separate file for the back page, so each byte check can tell which image was stored
        // under which URL.
        val back = photo("id_back.png", 0xff33aa55.toInt())
        ui.findViewById<View>(R.id.ivFront).performClick()
        pick(ui, front)
        ui.findViewById<View>(R.id.ivOtherSide).performClick()
        pick(ui, back)
        submit(ui)
        waitUntil { ui.isFinishing }
        assertEquals("提交成功，请等待审核", latestToast())
        val sent = cert(user, "Id").asJsonObject
        assertEquals("0", sent["auditStatus"].asString)
        assertServed(sent["img1Url"].asString, front)
        assertServed(sent["img2Url"].asString, back)

        // Reopening after a submit shows the pending state with the button disabled.
        val pending = open<AuthUi1>(home, R.id.tvAuthId).also { awaitLoading() }
        val button = pending.findViewById<TextView>(R.id.btn_submit)
        assertEquals("审核中", button.text.toString())
        assertFalse(button.isEnabled)
    }

    @Test
    fun refusedIdentityIsResubmittedWithItsOldPagesAndPassedOneIsLocked() {
        val user = registerUser()
        val home = mineTab(user)
        val ui = open<AuthUi1>(home, R.id.tvAuthId).also { settle() }
        ui.findViewById<View>(R.id.ivFront).performClick()
        pick(ui, photo("old_front.png"))
        ui.findViewById<View>(R.id.ivOtherSide).performClick()
        pick(ui, photo("old_back.png"))
        submit(ui)
        waitUntil { ui.isFinishing }
        val old = cert(user, "Id").asJsonObject
        // The refusal is set on the server, and the reopened screen offers resubmission.
        user.call("appCert/auditIdCert", "auditStatus" to "-1")

        // Resubmitted untouched: the old pages go again.
        val again = open<AuthUi1>(home, R.id.tvAuthId).also { awaitLoading() }
        assertEquals("重新提交", again.findViewById<TextView>(R.id.btn_submit).text.toString())
        submit(again)
        waitUntil { again.isFinishing }
        var sent = cert(user, "Id").asJsonObject
        assertEquals("0", sent["auditStatus"].asString)
        // A resubmit with no new photos reuses both stored URLs.
        assertEquals(old["img1Url"], sent["img1Url"])
        assertEquals(old["img2Url"], sent["img2Url"])

        // With a new front page only the front is uploaded; the back stays.
        user.call("appCert/auditIdCert", "auditStatus" to "-1")
        val third = open<AuthUi1>(home, R.id.tvAuthId).also { awaitLoading() }
        val front = photo("new_front.png", 0xffaa3355.toInt())
        third.findViewById<View>(R.id.ivFront).performClick()
        pick(third, front)
        submit(third)
        waitUntil { third.isFinishing }
        sent = cert(user, "Id").asJsonObject
        // Only the replaced front page gets a new upload. img2Url stays the old one.
        assertServed(sent["img1Url"].asString, front)
        assertEquals(old["img2Url"], sent["img2Url"])

        user.call("appCert/auditIdCert", "auditStatus" to "1")
        val passed = open<AuthUi1>(home, R.id.tvAuthId).also { awaitLoading() }
        val button = passed.findViewById<TextView>(R.id.btn_submit)
        assertEquals("已认证", button.text.toString())
        assertFalse(button.isEnabled)
        // Once passed, both the button and the front image view are disabled.
        assertFalse(passed.findViewById<View>(R.id.ivFront).isEnabled)
    }

    @Test
    fun enterpriseCertificationNeedsTheCompanyNameFirst() {
        val user = registerUser()
        val home = mineTab(user)
        val ui = open<AuthUi2>(home, R.id.tvAuthEnt).also { settle() }
        val licence = photo("licence.png")
        ui.findViewById<View>(R.id.ivFront).performClick()
        pick(ui, licence)
        ui.findViewById<View>(R.id.ivOtherSide).performClick()
        pick(ui, photo("qualification.png"))
        submit(ui)
        // The company name is checked before upload, so nothing reaches the server and the query
        // returns JSON null.
        assertEquals("请先填写公司名称", latestToast())
        assertTrue(cert(user, "Ent").isJsonNull)

        user.call("appUser/editInfo", "company" to "星海科技")
        // The company is set on the server only, yet the same open screen now submits, with no
        // reopen needed.
        submit(ui)
        waitUntil { ui.isFinishing }
        val sent = cert(user, "Ent").asJsonObject
        assertEquals("0", sent["auditStatus"].asString)
        assertServed(sent["img1Url"].asString, licence)
    }

    @Test
    fun professionalCertificationAsksForEachFieldThenResubmitsWhenRefused() {
        val user = registerUser()
        val home = mineTab(user)
        val ui = open<AuthUi3>(home, R.id.tvAuthPost).also { settle() }
        // Fields are checked in order: company name, then proof type, then proof image, and each
        // submit stops at the first one missing.
        submit(ui)
        assertEquals("请输入公司名称", latestToast())
        ui.findViewById<EditText>(R.id.auth_et_1).setText("星海科技")
        ui.findViewById<EditText>(R.id.auth_et_2).setText("工程师")
        submit(ui)
        assertEquals("请选择证明方式", latestToast())
        ui.findViewById<View>(R.id.auth_et_3).performClick()
        // The proof type is chosen by its text in the dialog that auth_et_3 opens.
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "工作证")
        submit(ui)
        assertEquals("请上传证明图片", latestToast())
        val card = photo("work_card.png")
        ui.findViewById<View>(R.id.ivFront).performClick()
        pick(ui, card)
        submit(ui)
        waitUntil { ui.isFinishing }
        val sent = cert(user, "Post").asJsonObject
        assertEquals(listOf("0", "星海科技", "工程师", "工作证"), listOf("auditStatus", "company", "post", "certClass").map { sent[it].asString })
        assertServed(sent["img1Url"].asString, card)

        user.call("appCert/auditPostCert", "auditStatus" to "-1")
        val again = open<AuthUi3>(home, R.id.tvAuthPost).also { awaitLoading() }
        assertEquals("重新提交", again.findViewById<TextView>(R.id.btn_submit).text.toString())
        // The refused submission's answers are filled back into the reopened form.
        assertEquals("工程师", again.findViewById<EditText>(R.id.auth_et_2).text.toString())
        submit(again)
        waitUntil { again.isFinishing }
        val resent = cert(user, "Post").asJsonObject
        assertEquals("0", resent["auditStatus"].asString)
        assertEquals("工作证", resent["certClass"].asString)
        // The resubmit keeps the proof type and reuses the stored image URL.
        assertEquals(sent["img1Url"], resent["img1Url"])
    }
}
