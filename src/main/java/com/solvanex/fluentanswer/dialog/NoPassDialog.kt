/*
 * Builds a centered message dialog with confirm and cancel buttons, configured through chained
 * setters that each return the same instance. Both buttons run their optional listener and then
 * dismiss. The title stays hidden until setDialogTitle is called. setNoCancelStyle turns the
 * dialog into a single full-width confirm button that also ignores the back key.
 */
package com.solvanex.fluentanswer.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import com.base.library.utils.DisplayUtil
import com.solvanex.fluentanswer.R
import kotlinx.android.synthetic.main.dialog_nopass_message.*

class NoPassDialog(context: Activity): Dialog(context, R.style.dialogBase) {
    private var cancelClick: View.OnClickListener? = null
    private var confirmClick: View.OnClickListener? = null
    // Set only by setNoCancelStyle and read by onBackPressed.
    private var isNoCancelStyle = false

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.dialog_nopass_message, null)
        // The no-title feature must be requested before setContentView, because Android rejects
        // the request once content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 30dp of side padding on the decor view, combined with the MATCH_PARENT width below,
        // keeps the dialog clear of the screen edges.
        val padding = DisplayUtil.dp2px(30f)
        window?.decorView?.setPadding(padding, 0, padding, 0)

        val params = window?.attributes
        if (params != null) {
            // 设置窗口大小
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            window!!.attributes = params
        }
        setCanceledOnTouchOutside(false)
        setContentView(contentView)

        // The synthetic view lookups only work after setContentView above has attached the layout.
        tvTitle.visibility = View.GONE
        // The listener is read at click time, so setConfirmClick can be called after init. A null
        // listener still dismisses.
        btnConfirm.setOnClickListener {
            confirmClick?.onClick(it)
            dismiss()
        }
        btnCancel.setOnClickListener {
            cancelClick?.onClick(it)
            dismiss()
        }
    }

    fun setDialogTitle(title: CharSequence?): NoPassDialog {
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = title
        return this
    }

    fun setMessage(message:String):NoPassDialog{
        tvMsg.text = message
        return this
    }

    override fun onBackPressed() {
        // In single-button mode the back key is swallowed and outside touches are off, so only
        // btnConfirm closes the dialog from user input.
        if (isNoCancelStyle) {
            return
        }
        super.onBackPressed()
    }

    fun setNoCancelStyle(btnText: String = "确定"): NoPassDialog {
        isNoCancelStyle = true
        btnCancel.visibility = View.GONE
        btnLine.visibility = View.GONE
        setCanceledOnTouchOutside(false)
        btnConfirm.text = btnText
        // Reuses the existing layout params so only the width changes, filling the row left empty
        // by the hidden cancel button and divider.
        val layoutParams = btnConfirm.layoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        btnConfirm.layoutParams = layoutParams
        return this
    }

    // The new listener replaces any earlier one; the button text defaults to 确定.
    fun setConfirmClick(listener: View.OnClickListener?, btnText: String? = "确定"): NoPassDialog {
        btnConfirm.text = btnText
        confirmClick = listener
        return this
    }

    fun setCancelClick(listener: View.OnClickListener?, btnText: String? = "取消"): NoPassDialog {
        btnCancel.text = btnText
        cancelClick = listener
        return this
    }
}
