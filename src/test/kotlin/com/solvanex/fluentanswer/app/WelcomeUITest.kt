/*
 * Robolectric tests of how WelcomeUI handles the answer to its permission request. answer launches
 * the screen, reads back the permissions it asked for through the shadow, and then calls
 * onRequestPermissionsResult directly. Granting leads to AppHomeUI, while denial shows a dialog
 * that only leads to the app's settings page.
 */
package com.solvanex.fluentanswer.app

import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.base.library.R
import com.solvanex.fluentanswer.support.launch
import com.solvanex.fluentanswer.support.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeUITest {

    /** Starts WelcomeUI and answers its permission request as the user would. */
    private fun answer(result: Int): WelcomeUI {
        val ui = launch<WelcomeUI>()
        // The permissions and request code are taken from the screen's own request, so the reply
        // matches whatever it asked for.
        val request = shadowOf(ui).lastRequestedPermission
        // On a grant the permissions are also granted in the application shadow, so a later
        // permission check agrees with the callback.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Every entry of grantResults carries the same result, one for each requested permission.
        ui.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        return ui
    }

    @Test
    fun grantedOpensHome() {
        val ui = answer(PackageManager.PERMISSION_GRANTED)
        assertEquals(AppHomeUI::class.java.name, shadowOf(ui).nextStartedActivity.component!!.className)
        assertTrue(ui.isFinishing)
    }

    @Test
    fun deniedAsksToGrantInSettings() {
        val ui = answer(PackageManager.PERMISSION_DENIED)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("开启存储，电话权限") })
        // The denial dialog offers no cancel button, so confirming is the only way out.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.base_btnCancel).visibility)
        dialog.findViewById<View>(R.id.base_btnConfirm).performClick()
        val settings = shadowOf(ui).nextStartedActivity
        // Confirming opens this app's details settings page through a package: URI and finishes
        // the welcome screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:" + ui.packageName, settings.action to settings.dataString)
        assertTrue(ui.isFinishing)
    }
}
