package com.solvanex.fluentanswer.support

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** A small PNG in the app's cache, as the image picker leaves a picked image. */
fun pngFile(name: String = "picked.png"): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}

/** Answers the picker that [ui] opened last with [paths] in "selectItems", as the picker does. */
fun answerPicker(ui: Activity, vararg paths: String) {
    val request = shadowOf(ui).nextStartedActivityForResult ?: throw AssertionError("no picker opened")
    shadowOf(ui).receiveResult(request.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("selectItems", arrayListOf(*paths)))
    settle(100)
}

/** Scrolls [list] down to its end, as a user does to load the next page. */
fun scrollToEnd(list: RecyclerView) {
    repeat(3) {
        list.scrollBy(0, 100000)
        settle(200)
    }
}
