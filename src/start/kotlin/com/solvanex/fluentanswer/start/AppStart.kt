/*
 * Runs one launch of the app inside a Robolectric run: first the server data, then the launcher
 * activity, the permission grant and the screen that follows. StandInServer must be started and
 * seeded before WelcomeUI is built, because the later loop waits for a seeded title to appear. The
 * wait is up to ten seconds for 绿萝. After it, every visible text is printed and the tree is drawn
 * to a 720 by 1280 PNG, whether or not the title appeared.
 */
package com.solvanex.fluentanswer.start

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.library.utils.MD5Util
import com.solvanex.fluentanswer.app.WelcomeUI
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test): starts the backend stand-in and puts two questions on it, then launches
 * the app as Android would under Robolectric: MyApplication, the launcher WelcomeUI, its permissions
 * granted as a user grants them, and the screen it opens next. Prints that screen's texts and saves
 * target/start.png. Run: mvn -q test -Dtest=AppStart -Dtests.redirect=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        StandInServer.start()
        // Uses 139 plus the clock's last eight digits, zero-padded, so each run registers a new
        // phone. For example, a time ending in 00001234 gives 13900001234.
        val phone = "139" + (System.currentTimeMillis() % 100000000).toString().padStart(8, '0')
        // The code is read from the getSmsCode answer at result.smsCode and used to register.
        val code = StandInServer.call("appUser/getSmsCode", "phone" to phone)["result"].asJsonObject["smsCode"].asString
        val token = StandInServer.call("appUser/register", "phone" to phone, "smsCode" to code, "nickName" to "小安",
            "password" to MD5Util.getMd5ValueSmall("123456"))["result"].asJsonObject["token"].asString
        StandInServer.call("appQuestions/add", "token" to token, "title" to "Kotlin 的协程怎么取消？", "content" to "launch 之后想在退出页面时停掉", "hadReward" to "0", "qusType" to "0")
        // This title holds 绿萝, the text the wait loop looks for.
        StandInServer.call("appQuestions/add", "token" to token, "title" to "家里的绿萝叶子发黄怎么办", "hadReward" to "0", "qusType" to "0")

        val app = RuntimeEnvironment.getApplication()
        val welcome = Robolectric.buildActivity(WelcomeUI::class.java).setup().get()
        val request = shadowOf(welcome).lastRequestedPermission
        // Grants exactly the permissions WelcomeUI asked for, then delivers the result by hand
        // with every entry PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })

        // The Intent WelcomeUI started names the next screen, which is built with that same Intent
        // so that its extras arrive.
        val next = shadowOf(welcome).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        val root = screen.window.decorView
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline && texts(root).none { it.contains("绿萝") }) {
            // Idling runs the work posted to the main looper, and the sleep gives work on other
            // threads time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("Screen: " + screen.javaClass.name)
        texts(root).forEach { println("  $it") }

        // Measured and laid out at the bitmap's size, so the drawing covers the whole tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png")
    }

    /**
     * Collects the non-blank texts of visible views, depth first. A hidden group drops its whole
     * subtree, and buttons and edit fields count as TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
