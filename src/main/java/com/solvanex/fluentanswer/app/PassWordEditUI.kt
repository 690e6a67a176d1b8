/*
 * Screen for entering a numeric payment password on a 12-key grid keypad drawn inside the screen.
 * The inner keypad adapter writes key presses straight into the activity's PayPsdInputView. When
 * that view's password listener fires, the value is sent on to PassWordPostUI and this screen
 * closes. Callers open it through the companion start, which supplies the "PassWord" extra that is
 * passed on.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.editble
import com.base.library.utils.DisplayUtil
import com.base.library.view.PayPsdInputView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.shihang.pulltorefresh.PullRecyclerView

class PassWordEditUI : WhiteActionBarUI() {

    private val editRequestCode = 1

    private lateinit var adapter: KeyBoardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.password_ui)
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "支付密碼")
        // The listener's value is forwarded with the "PassWord" extra received from start, and
        // finish removes this screen from the back stack.
        findViewById<PayPsdInputView>(R.id.etPayPass).setPasswordListener {
            PassWordPostUI.start(this, it, intent.getStringExtra("PassWord"))
            finish()
        }
        findViewById<PayPsdInputView>(R.id.etPayPass).editble(false)
        findViewById<PayPsdInputView>(R.id.etPayPass).clean()
        adapter = KeyBoardAdapter()
        // One dp in pixels, used both as the divider thickness and as the top border width.
        val lineHeight = DisplayUtil.dp2px(1f)
        // Three columns with the adapter's 12 items give four rows.
        findViewById<RecyclerView>(R.id.keyboardRecycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.keyboardRecycler).addItemDecoration(
                GridDecoration(this).setColor("#d3d3d3")
                        .setDivider(lineHeight, lineHeight)
                        .setBorder(0, lineHeight, 0, 0))
        findViewById<RecyclerView>(R.id.keyboardRecycler).adapter = adapter

        findViewById<TextView>(R.id.tv1).text = "请设置账户余额支付密码，用于支付验证"
        // The button is hidden because the next step starts from the password listener instead.
        findViewById<TextView>(R.id.btnPost).visibility = View.GONE
    }

    companion object {
        fun start(context: Context, password: String) {
            context.startActivity(
                    Intent(context, PassWordEditUI::class.java)
                            .apply { putExtra("PassWord", password) }
            )
        }
    }

    /**
     * Reacts only to request code 1 with RESULT_OK, and then triggers a refresh on the pullView
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == editRequestCode &&
                resultCode == Activity.RESULT_OK) {
            findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(true)
        }
    }


    inner class KeyBoardAdapter : BaseRecyclerAdapter<String>(this@PassWordEditUI) {


        override fun getItemCount() = 12

        /**
         * Type 9 is the blank bottom-left key, type 11 is the delete key and type 0 covers the
         * digit keys at positions 0–8 and 10.
         */
        override fun getItemViewType(position: Int): Int {
            return when (position) {
                9 -> 9
                11 -> 11
                else -> 0
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder = RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_keyboard, parent, false))
            when (viewType) {
                9 -> {
                    // The blank key is disabled so it cannot be pressed.
                    holder.itemView.isEnabled = false
                }
                11 -> {
                    holder.itemView.setBackgroundColor(Color.parseColor("#e0e0e0"))
                    // The delete key shows an icon as its background and has no text.
                    holder.itemView.findViewById<TextView>(R.id.tvText).setBackgroundResource(R.mipmap.mall_keyboard_del)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            when (getItemViewType(position)) {
                0 -> {
                    // Position 10 shows "0", and any other digit position shows position + 1, so
                    // position 4 shows "5".
                    holder.itemView.findViewById<TextView>(R.id.tvText).text = if (position == 10) "0" else (position + 1).toString()
                }
            }
            // The listener is set again on every bind and uses the position captured for that
            // bind.
            holder.itemView.setOnClickListener {
                when (getItemViewType(position)) {
                    9 -> {
                    }
                    11 -> {
                        // The length check stops substring(0, -1) from throwing on empty input;
                        // otherwise the last character is dropped, so "123" becomes "12".
                        if (findViewById<PayPsdInputView>(R.id.etPayPass).length() > 0)
                            findViewById<PayPsdInputView>(R.id.etPayPass).setText(findViewById<PayPsdInputView>(R.id.etPayPass).text.toString().substring(0, findViewById<PayPsdInputView>(R.id.etPayPass).length() - 1))
                    }
                    else -> {
                        // The key's own label is appended, so the digit entered always matches the
                        // digit shown.
                        findViewById<PayPsdInputView>(R.id.etPayPass).append(holder.itemView.findViewById<TextView>(R.id.tvText).text)
                    }
                }
            }
        }

    }


}
