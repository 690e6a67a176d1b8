/*
 * Message dialog configured through chained setters that return this. Cancel goes through
 * cancel(). Confirm dismisses first, then calls the stored confirmClick.
 */
package com.base.library.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.base.library.R

/**
 * A message with cancel and confirm buttons; either button closes it.
 */
class MessageDialog(context: Context) : Dialog(context, R.style.base_dialog) {

    private var confirmClick: View.OnClickListener? = null

    init {
        setContentView(R.layout.base_dialog_message)
        // cancel() rather than dismiss(), so an OnCancelListener runs for this button just as for
        // the back key.
        findViewById<View>(R.id.base_btnCancel).setOnClickListener { cancel() }
        findViewById<View>(R.id.base_btnConfirm).setOnClickListener {
            // Dismissing before confirmClick lets the listener open another dialog. If no listener
            // is set, confirm only closes the dialog.
            dismiss()
            confirmClick?.onClick(it)
        }
    }

    fun setMessage(message: CharSequence?): MessageDialog {
        findViewById<TextView>(R.id.tvMessage).text = message
        return this
    }

    /**
     * Only the confirm button, named [text], and no way to cancel.
     */
    fun setNoCancelStyle(text: String = context.getString(R.string.base_confirm)): MessageDialog {
        findViewById<View>(R.id.base_btnCancel).visibility = View.GONE
        findViewById<TextView>(R.id.base_btnConfirm).text = text
        // With the cancel button hidden, setCancelable(false) also blocks back and outside
        // touches, so confirm is the only way out.
        setCancelable(false)
        return this
    }

    fun setConfirmClick(click: View.OnClickListener): MessageDialog {
        confirmClick = click
        return this
    }
}
