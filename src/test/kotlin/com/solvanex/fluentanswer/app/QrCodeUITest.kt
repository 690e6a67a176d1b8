/*
 * Robolectric tests drive the QR scanner by feeding it a gallery image instead of a camera frame,
 * then follow the activities it starts. scan() grants permissions, opens QrCodeUI from the mine
 * tab, taps the gallery entry and passes in an image path. A decoded code makes the scanner finish
 * and hand over to QrCodeResultUI. That screen shows plain text, forwards a URL to WebUI, or opens
 * a user's profile for a business card. An image with no code keeps the scanner open and shows a
 * toast.
 */
package com.solvanex.fluentanswer.app

import android.Manifest
import android.widget.TextView
import com.base.library.ui.WebUI
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.call
import com.solvanex.fluentanswer.support.latestToast
import com.solvanex.fluentanswer.support.mineTab
import com.solvanex.fluentanswer.support.next
import com.solvanex.fluentanswer.support.open
import com.solvanex.fluentanswer.support.photo
import com.solvanex.fluentanswer.support.pick
import com.solvanex.fluentanswer.support.qrPhoto
import com.solvanex.fluentanswer.support.registerUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeUITest {

    /** The home screen's scan button, the camera already allowed, then 相册 with the picked [image]. */
    private fun scan(image: String): QrCodeUI {
        // Permissions are granted on the application shadow before the screen opens, so no
        // permission prompt cuts into the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        val scanner = open<QrCodeUI>(mineTab(null), R.id.ivIcon)
        // rightText is the gallery entry; the picked image then reaches the scanner through pick.
        scanner.findViewById<TextView>(R.id.rightText).performClick()
        pick(scanner, image)
        return scanner
    }

    @Test
    fun scanningAPickedBusinessCardOpensThatUser() {
        val user = registerUser()
        val card = File(RuntimeEnvironment.getApplication().cacheDir, "card.png")
        // The user's own QR image is downloaded from the qrCode URL that appUser/getUserInfo
        // returns, so the scanner decodes exactly what the server issued.
        card.writeBytes(URL(user.call("appUser/getUserInfo")["result"].asJsonObject["qrCode"].asString).readBytes())
        val scanner = scan(card.path)
        // The scanner finishing shows that it decoded the card and passed the result on.
        assertTrue(scanner.isFinishing)
        val result = next<QrCodeResultUI>(scanner)
        // A business card does not stay on the result screen: it finishes and starts UserDetailsUI
        // with the user's yunxinId under "ID".
        assertTrue(result.isFinishing)
        val profile = shadowOf(result).nextStartedActivity
        assertEquals(UserDetailsUI::class.java.name, profile.component!!.className)
        assertEquals(user.data.yunxinId, profile.getStringExtra("ID"))
    }

    @Test
    fun showsTextOpensUrlsAndRefusesImagesWithoutCode() {
        // Plain text is shown verbatim in tvResult, and the result screen stays open.
        val text = next<QrCodeResultUI>(scan(qrPhoto("text.png", "取件码 8421")))
        assertEquals("取件码 8421", text.findViewById<TextView>(R.id.tvResult).text.toString())
        assertFalse(text.isFinishing)

        // A URL is forwarded unchanged, query included, to WebUI under the "content" extra.
        val url = next<QrCodeResultUI>(scan(qrPhoto("url.png", "https://example.com/a?b=1")))
        val web = shadowOf(url).nextStartedActivity
        assertEquals(WebUI::class.java.name, web.component!!.className)
        assertEquals("https://example.com/a?b=1", web.getStringExtra("content"))

        // An image without a code leaves the scanner open with the 解析失败 toast and starts no
        // activity.
        val plain = scan(photo("plain.png"))
        assertEquals("解析失败", latestToast())
        assertFalse(plain.isFinishing)
        assertNull(shadowOf(plain).nextStartedActivity)
    }
}
