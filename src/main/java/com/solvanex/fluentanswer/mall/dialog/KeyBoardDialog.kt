/*
 * Shows a bottom-anchored dialog with a pay-password field and an on-screen numeric keypad laid
 * out as a 3-column, 12-cell grid. The keypad cells write into the PayPsdInputView with append and
 * setText. When the field reports a complete password, the text goes to the passInput callback and
 * the dialog closes. The forget-password link closes the dialog and opens ResetPayPassUI, and
 * show() clears earlier input before each display.
 */
package com.solvanex.fluentanswer.mall.dialog

import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.editble
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.PayPsdInputView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.ResetPayPassUI

/**
 * context is a BaseUI rather than a plain Context because the forget-password link calls its
 * openUI.
 */
class KeyBoardDialog(val context: BaseUI,val passInput: (pass:String) -> Unit) :
    Dialog(context, R.style.dialog_bottom) {
    lateinit var etPayPass: PayPsdInputView
    private lateinit var adapter: KeyBoardAdapter

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_mall_pay_pass, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Zero decor padding with full width, wrap height and bottom gravity makes the window sit
        // as a sheet along the screen bottom.
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            // Writing the params back is what makes the window apply the edited width, height and
            // gravity.
            window!!.attributes = this
        }
        // A touch outside does not close it; the cancel button, forget-password and a finished
        // entry each call dismiss().
        setCanceledOnTouchOutside(false)
        setContentView(inflate)

        inflate.findViewById<ImageView>(R.id.btnCancel).setOnClickListener { dismiss() }

        //忘记密码
        inflate.findViewById<TextView>(R.id.btnForgetPass).setOnClickListener {
            dismiss()
            context.openUI(ResetPayPassUI::class.java)
        }

        etPayPass = inflate.findViewById(R.id.etPayPass)
        etPayPass.setPasswordListener(object : PayPsdInputView.onPasswordListener {
            override fun inputFinished(s: String) {
                // The callback runs before dismiss(), so it is invoked while the dialog is still
                // showing.
                passInput.invoke(s)
                dismiss()
            }
        })
        // Entry goes through the keypad cells below, which write to the field with append and
        // setText.
        etPayPass.editble(false)
        adapter = KeyBoardAdapter()
        // One dp in pixels, used for both grid gaps and the top border.
        var dp2px = DisplayUtil.dp2px(1f)
        // Three columns over 12 cells gives four rows: 1 to 9, then a blank cell, 0 and delete.
        inflate.findViewById<RecyclerView>(R.id.keyboardRecycler).layoutManager = GridLayoutManager(context, 3)
        inflate.findViewById<RecyclerView>(R.id.keyboardRecycler).addItemDecoration(
            GridDecoration(context).setColor("#d3d3d3").setDivider(dp2px, dp2px).setBorder(0, dp2px, 0, 0)
        )
        inflate.findViewById<RecyclerView>(R.id.keyboardRecycler).adapter = adapter
    }

    override fun show() {
        // Clears the field before each show, so reopening does not keep digits typed earlier.
        etPayPass.clean()
        super.show()
    }

    /**
     * Inner, so its click handlers reach the dialog's etPayPass; the String data list is not used,
     * since the cell count is fixed at 12 and labels come from position.
     */
    inner class KeyBoardAdapter : BaseRecyclerAdapter<String>(context) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_mall_keyboard, parent, false)
            val holder = RecyclerHolder(view)
            // Type 9 is the blank cell, disabled so it ignores clicks; type 11 is delete, with a
            // grey background and a delete icon; type 0 is a digit.
            when (viewType) {
                9 -> { //空按键
                    holder.itemView.isEnabled = false
                }
                11 -> { //删除
                    holder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"))
                    holder.itemView.findViewById<TextView>(R.id.tvText).setBackgroundResource(R.mipmap.mall_keyboard_del)
                }
            }
            return holder
        }

        /**
         * The type equals the position for cells 9 and 11 and is 0 otherwise, so it doubles as the
         * cell's role.
         */
        override fun getItemViewType(position: Int): Int {
            when(position) {
                9 -> {
                    return 9
                }
                11-> {
                    return 11
                }
                else -> {
                    return 0
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            when (getItemViewType(position)) {
                9 -> {
                }
                11 -> {
                }
                else -> {
                    // Positions 0 to 8 show 1 to 9, and position 10 shows 0; for example, position
                    // 4 shows "5".
                    holder.itemView.findViewById<TextView>(R.id.tvText).text = (if (position==10) 0 else position+1).toString()
                }
            }
            // Each bind sets a new listener; because the cell list is fixed, the captured position
            // always refers to the same cell.
            holder.itemView.setOnClickListener {
                when (getItemViewType(position)) {
                    9 -> {
                    }
                    11 -> {
                        // The length check keeps substring from running on empty text; delete
                        // drops the last character, so "123" becomes "12".
                        if (etPayPass.length()>0) {
                            etPayPass.setText(etPayPass.text.toString().substring(0,etPayPass.length()-1))
                        }
                    }
                    else -> {
                        // Appends the cell's own label, so the typed digit always matches what the
                        // cell shows.
                        etPayPass.append(holder.itemView.findViewById<TextView>(R.id.tvText).text)
                    }
                }
            }
        }

        override fun getItemCount(): Int =12
    }
}
