/*
 * Shows a full-width, centred dialog with three text options. Tapping an option passes that
 * option's visible text to make and closes the dialog. Each set...Click method swaps one option's
 * listener for a caller-supplied one; after that call the option no longer calls make, but it
 * still dismisses. The setters return the dialog, so they can be chained before show.
 */
package com.solvanex.fluentanswer.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.base.library.ui.BaseUI
import com.solvanex.fluentanswer.R

class AuthMethodDialog(
    val baseUi: BaseUI,
    val make: (String) -> Unit
) : Dialog(baseUi, R.style.dialogBase) {

    /**
     * Inflated once here and used as the content view. The setters look up views through it, so
     * they work on this layout without going through the dialog.
     */
    val view: View = LayoutInflater.from(baseUi).inflate(R.layout.dialog_auth_method, null)
    var carId: String? = null

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects feature
     * requests once content has been added.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)
        val lp = window?.attributes
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window!!.attributes = lp
        }


        setContentView(view)
        setCanceledOnTouchOutside(false)// 设置窗口外部点击事件
        setCancelable(true) //点击返回键是否可以取消

        // The label is read when the option is tapped, so make receives whatever text the layout
        // shows at that moment.
        findViewById<TextView>(R.id.dialog_auth_tv2).setOnClickListener {
            make(findViewById<TextView>(R.id.dialog_auth_tv2).text.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_auth_tv3).setOnClickListener {
            make(findViewById<TextView>(R.id.dialog_auth_tv3).text.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_auth_tv4).setOnClickListener {
            make(findViewById<TextView>(R.id.dialog_auth_tv4).text.toString())
            dismiss()
        }

    }

    /**
     * Replaces the tv2 listener set in init, so make is no longer called for this option.
     */
    fun setWorkCardClick(click: View.OnClickListener): AuthMethodDialog {
        view.findViewById<TextView>(R.id.dialog_auth_tv2).setOnClickListener {
            click.onClick(it)
            dismiss()
        }
        return this
    }

    fun setBusinessCardClick(click: View.OnClickListener): AuthMethodDialog {
        view.findViewById<TextView>(R.id.dialog_auth_tv3).setOnClickListener {
            click.onClick(it)
            dismiss()
        }
        return this
    }

    fun setEmploymentProofClick(click: View.OnClickListener): AuthMethodDialog {
        view.findViewById<TextView>(R.id.dialog_auth_tv4).setOnClickListener {
            click.onClick(it)
            dismiss()
        }
        return this
    }

}
