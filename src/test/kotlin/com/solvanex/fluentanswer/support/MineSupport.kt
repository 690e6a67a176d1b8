package com.solvanex.fluentanswer.support

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.solvanex.fluentanswer.app.AppHomeUI
import com.solvanex.fluentanswer.start.StandInServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The home screen on its 我的 tab, as [user] (signed in first) or signed out. */
fun mineTab(user: TestUser?): AppHomeUI {
    StandInServer.start()
    if (user != null) signIn(user)
    return launch<AppHomeUI>(Intent().putExtra("Index", 3)).also { settle() }
}

/** Clicks the view [id] of [from] and builds the screen that click opened. */
fun <T : Activity> open(from: Activity, id: Int): T {
    from.findViewById<View>(id).performClick()
    return next(from)
}

/** Answers the image picker that [ui] opened last with [paths], as the picker does ("selectItems"). */
fun pick(ui: Activity, vararg paths: String) {
    val request = shadowOf(ui).nextStartedActivity ?: throw AssertionError("no picker opened")
    shadowOf(ui).receiveResult(request, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(*paths)))
}

/** Hands the result that [child] finished with back to [parent], which started it for a result. */
fun returnResult(parent: Activity, child: Activity) {
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

/** Clicks the visible view showing [text] under [root], or the nearest clickable view holding it. */
fun clickText(root: View, text: String) {
    var view: View? = find(root) { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\"")
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    settle(100)
}

fun find(view: View, match: (View) -> Boolean): View? = when {
    view.visibility != View.VISIBLE -> null
    match(view) -> view
    view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
    else -> null
}

/** A PNG file of one colour, standing for a photo. */
fun photo(name: String, color: Int = Color.rgb(40, 120, 200)): String =
    png(name, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(color) })

/** A PNG file showing a QR code of [text]. */
fun qrPhoto(name: String, text: String): String {
    val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
    val bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
    for (x in 0 until 300) for (y in 0 until 300) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
    return png(name, bitmap)
}

fun png(name: String, bitmap: Bitmap): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}
