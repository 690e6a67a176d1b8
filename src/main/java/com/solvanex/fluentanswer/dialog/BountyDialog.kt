/*
 * Asks for a money amount. Confirm parses the entered text, stores it in bountyMoney, passes it to
 * onClick and closes the dialog. show() refills the field from bountyMoney, so reopening the same
 * instance shows the last confirmed amount, or an empty field when the amount is 0.0.
 */
package com.solvanex.fluentanswer.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.base.library.showToast
import com.base.library.expansion.moneyStyle
import com.base.library.expansion.setLastLength
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.solvanex.fluentanswer.R

class BountyDialog(
    val baseUi: BaseUI,
    val onClick: (Double) -> Unit
) : Dialog(baseUi, R.style.dialogBase) {

    var bountyMoney = 0.0
    /**
     * JvmName is needed because the var already generates a JVM setter setBountyMoney(double);
     * without the rename the two methods would clash.
     */
    @JvmName("putBountyMoney") fun setBountyMoney(money: Double) { bountyMoney = money }

    init {
        val view = LayoutInflater.from(baseUi).inflate(R.layout.dialog_bounty, null)
        // 去掉系统自带标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The 30 dp horizontal padding on the decor view, combined with MATCH_PARENT width, leaves
        // a margin on each side.
        val paddingH = DisplayUtil.dp2px(30f)
        window?.decorView?.setPadding(paddingH, 0, paddingH, 0)
        val lp = window?.attributes
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window!!.attributes = lp
        }
        setCanceledOnTouchOutside(true)// 设置窗口外部点击事件
        setContentView(view)
        findViewById<EditText>(R.id.etMoney).moneyStyle()//金钱格式
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            cancel()
        }
        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // 判断数据
            if (findViewById<EditText>(R.id.etMoney).text.toString().toDoubleOrNull() == null) {
                baseUi.showToast("请输入金额")
                return@setOnClickListener
            }
            bountyMoney = findViewById<EditText>(R.id.etMoney).text.toString().toDouble()
            onClick.invoke(bountyMoney)
            cancel()
        }
    }


    /**
     * Call this only after construction, because the title view exists only once init has set the
     * content view.
     */
    fun setData(title: String) {
        findViewById<TextView>(R.id.tvTitle).text = title
    }


    /**
     * For example, a bountyMoney of 12.5 fills the field with "12.5". A value of 0.0 sets null,
     * which clears the text so the hint shows.
     */
    override fun show() {
        findViewById<EditText>(R.id.etMoney).setText(
            if (bountyMoney == 0.0) null else bountyMoney.toString()
        )
        findViewById<EditText>(R.id.etMoney).setLastLength()
        super.show()
    }

}
