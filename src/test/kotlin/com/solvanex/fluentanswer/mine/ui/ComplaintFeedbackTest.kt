/*
 * Tests the complaint and feedback screens, where each submission carries text and one picked
 * image and ends with the activity finishing and a toast. addImage taps the first cell of the
 * image grid and answers the image picker with a PNG file. The refusal test checks one local
 * refusal and one refusal from the server, after which the screen stays open.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.support.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComplaintFeedbackTest {

    private fun addImage(ui: android.app.Activity) {
        // Position 0 must already be bound, or the !! throws.
        ui.findViewById<RecyclerView>(R.id.imageRecycler).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        answerPicker(ui, pngFile())
    }

    @Test
    fun complainsWithAReasonAndImages() {
        signIn(registerUser())
        val ui = launch<ComplaintUi>()
        val reason = ui.findViewById<TextView>(R.id.btn_complaint_reason)
        reason.performClick()
        // The reason dialog's list appears after the click, so the test waits for the list, then
        // for its first row.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.recyclerView) != null }
        val reasons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { reasons.findViewHolderForAdapterPosition(0) != null }
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Picking the first reason writes its text onto the reason button.
        assertEquals("垃圾广告", reason.text.toString())
        addImage(ui)
        ui.findViewById<EditText>(R.id.mall_feedback).setText("这个回答是广告")
        ui.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("投诉已提交", latestToast())
    }

    @Test
    fun refusesAComplaintWithoutContentOrReason() {
        signIn(registerUser())
        val ui = launch<ComplaintUi>()
        ui.findViewById<View>(R.id.btn_submit).performClick()
        // Empty content is refused locally, before any request.
        assertEquals("请输入投诉内容", latestToast())
        ui.findViewById<EditText>(R.id.mall_feedback).setText("没选原因")
        ui.findViewById<View>(R.id.btn_submit).performClick()
        awaitLoading()
        // With content but no reason, the request is sent and the server's missing-parameter
        // message is shown as the toast.
        assertEquals("缺少参数reason", latestToast())
        assertFalse(ui.isFinishing)
    }

    @Test
    fun sendsFeedbackWithImages() {
        signIn(registerUser())
        val ui = launch<FeedbackUi>()
        ui.findViewById<View>(R.id.btn_submit).performClick()
        // Empty feedback is refused before an image is even added.
        assertEquals("请输入反馈内容", latestToast())
        addImage(ui)
        ui.findViewById<EditText>(R.id.mall_feedback).setText("希望能加夜间模式")
        ui.findViewById<View>(R.id.btn_submit).performClick()
        waitUntil { ui.isFinishing }
        assertEquals("感谢您的反馈", latestToast())
    }
}
