package com.solvanex.fluentanswer.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf

/** The TextView under this view that shows [text], or null. */
fun View.withText(text: String): TextView? = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).withText(text) }.firstOrNull()
    else -> null
}

/** Taps what shows [text]: the view itself or the nearest parent that takes taps. */
fun View.tap(text: String) {
    var view: View = withText(text) ?: throw AssertionError("\"$text\" is not shown")
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
}

fun Activity.tap(text: String) = window.decorView.tap(text)

/** The screen [from] opens next, once it has opened one. */
fun <T : Activity> awaitNext(from: Activity): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    return next(from)
}

/** The code the stand-in sent, as the screen shows it in its toast ("验证码已发送：123456"). */
fun shownSmsCode(): String {
    waitUntil { latestToast()?.contains("验证码已发送") == true }
    return Regex("\\d{6}").find(latestToast()!!)!!.value
}
