package com.solvanex.fluentanswer.support

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.base.library.ui.BaseUI
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.dialog.KeyBoardDialog
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.BaseCursor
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

/** What the resolver answers for a uri: the rows of [rows], read as the app reads them. */
private class Rows(private val rows: MatrixCursor) : BaseCursor() {
    override fun moveToFirst() = rows.moveToFirst()
    override fun getColumnIndex(columnName: String?) = rows.getColumnIndex(columnName)
    override fun getString(columnIndex: Int): String? = rows.getString(columnIndex)
    override fun close() = rows.close()
}

/**
 * Hands [ui] three recorder results (its add tile, 语音): one no resolver answers, one whose row has no
 * file column, then one that names its file; answers the tile count after each.
 */
fun recordings(ui: BaseUI): List<Int> {
    shadowOf(ui.application).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    val tiles = ui.findViewById<RecyclerView>(R.id.recycler)
    val (unknown, noColumn, named) = (1..3).map { Uri.parse("content://com.android.soundrecorder/recordings/$it") }
    shadowOf(ui.contentResolver).setCursor(noColumn, Rows(MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(2)) }))
    shadowOf(ui.contentResolver).setCursor(named, Rows(MatrixCursor(arrayOf("_id", MediaStore.Audio.Media.DATA))
        .apply { addRow(arrayOf(3, "/sdcard/Recordings/voice.amr")) }))
    return listOf(unknown, noColumn, named).map { uri ->
        ui.layOut()
        tiles.getChildAt(tiles.childCount - 1).performClick()
        dialog().findViewById<View>(R.id.btnAudio).performClick()
        val recorder = shadowOf(ui).nextStartedActivityForResult
        assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, recorder.intent.action)
        shadowOf(ui).receiveResult(recorder.intent, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
        tiles.adapter!!.itemCount
    }
}
