package com.solvanex.fluentanswer.support

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.dialog.KeyBoardDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** Measures and lays out [view] on a 720x1280 screen, so lists make their rows. */
fun layOut(view: View) {
    view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
    view.layout(0, 0, view.measuredWidth, view.measuredHeight)
}

fun Activity.layOut() = layOut(window.decorView)

/** The view under [root] whose text is [text]. */
fun withText(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { withText(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}

/** Picks the option [label] of the SingleDialog shown last, as a tap on its row does. */
fun pick(label: String) {
    val shown = dialog()
    layOut(shown.window!!.decorView)
    var row = withText(shown.window!!.decorView, label)!!
    while (!row.hasOnClickListeners()) row = row.parent as View
    row.performClick()
}

/** The list row (a child of a RecyclerView) of [activity] that shows [text]. */
fun rowWith(activity: Activity, text: String): View {
    activity.layOut()
    var view = withText(activity.window.decorView, text) ?: throw AssertionError("no row shows $text")
    while (view.parent !is RecyclerView) view = view.parent as View
    return view
}

/** Enters [amount] in the BountyDialog shown last, then pays it from the wallet with [payPassword]. */
fun tipFromWallet(amount: String, payPassword: String = "123456") {
    dialog().findViewById<EditText>(R.id.etMoney).setText(amount)
    dialog().findViewById<View>(R.id.btnConfirm).performClick()
    dialog().findViewById<View>(R.id.btnBalance).performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the pay button drops a repeat within 500 ms
    dialog().findViewById<View>(R.id.btnPay).performClick()
    waitUntil { dialog() is KeyBoardDialog }
    (dialog() as KeyBoardDialog).etPayPass.setText(payPassword)
}

/** The user's answers to question [qusId] as the asker sees them on the server. */
fun TestUser.answers(qusId: String): List<JsonObject> =
    call("appComplaint/answerList", "qusId" to qusId)["result"].asJsonObject["records"].asJsonArray.map { it.asJsonObject }

fun TestUser.ask(title: String, vararg more: Pair<String, Any?>) =
    call("appQuestions/add", "title" to title, "hadReward" to "0", "qusType" to "0", *more)["result"].asJsonObject["id"].asString

fun TestUser.answer(qusId: String, content: String, vararg more: Pair<String, Any?>) =
    call("appComplaint/addAnswerByBody", "qusId" to qusId, "content" to content, *more)["result"].asJsonObject["id"].asString
