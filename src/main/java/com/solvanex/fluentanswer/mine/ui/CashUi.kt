/*
 * Withdraws the user's balance to a payee account. onCreate shows the balance passed in the
 * "Balance" extra, wires the fill-all and submit buttons, and fetches the minimum withdrawal.
 * miniWithdrawal keeps that minimum in minBean and shows it as the amount hint. aliPayWithdraw
 * checks the name, account and amount against the minimum, then sends them with the login token as
 * URL parameters and closes the screen on success.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.bean.BaseBean
import com.base.library.expansion.isEmpty
import com.base.library.expansion.moneyStyle
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MiniWithdrawalBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.ui_mall_cash.*
import java.util.HashMap

/***
 *
 *   desc   : 提现界面
 */
class CashUi : WhiteActionBarUI() {

    companion object {
        fun start(context: Context, balance: String? = null) {
            val intent = Intent(context, CashUi::class.java)

            intent.putExtra("Balance", balance)
            context.startActivity(intent)
        }
    }

    /**
     * Stays null until miniWithdrawal's request succeeds. While it is null, aliPayWithdraw
     * compares against 0.0, so any amount of 0 or more passes.
     */
    private var minBean: MiniWithdrawalBean? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_cash)
        setNightStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "提现")

        btnSubmit.setOnClickListener {
            aliPayWithdraw()
        }
        All_withdrawals.setOnClickListener {
            // Copies the launch balance text as it is, and a missing Balance extra leaves the
            // field empty.
            et_payAmt.setText(intent.getStringExtra("Balance"))
        }
        mall_cash_change.setText("当前零钱余额"+intent.getStringExtra("Balance")+"元")

        miniWithdrawal()
        moneyStyle(et_payAmt)
    }

    /**
     * 支付宝提现
     */
    fun aliPayWithdraw(){
        if (et_name.isEmpty()){
            showToast(et_name.hint)
            return;
        }
        if (et_number.isEmpty()){
            showToast(et_number.hint)
            return;
        }
        if (et_payAmt.text.toString().toDoubleOrNull() == null){
            showToast("请输入提现金额")
            return;
        }
        val amount=et_payAmt.text.toString().toDouble()

        // For example, with a minimum of "10", an amount of 9.5 shows the minimum toast and stops,
        // while 10 goes on.
        if (amount<(minBean?.result?.toDouble() ?: 0.0)){
            showToast("最低提现${minBean?.result}元")
            return
        }

        val params = HashMap<String, Any>()
        params["payeeName"] = et_name.text.toString()
        params["payeeAccount"] = et_number.text.toString()
        params["payAmt"] = et_payAmt.text.toString().toDouble()
        params["token"] = MyApplication.loginData?.token!!

        // createUrl builds all four values into the URL, while the JSON body sent is an empty
        // object.
        val url = HttpConfig.createUrl(
            "http://www.backend.example:8090/wenda/api/appOrders/aliPayWithdraw",
            params
        )
        dialogJsonHttp(true, url, JsonObject(), { success: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                showToast(bean.getMessage())
                finish()
            } else {
                // On failure the loading dialog is closed and the screen stays open with the
                // entered values.
                closeLoadingDialog()
                showError(result,bean)
            }
        }, true)
    }

    /**
     * 最少提现金额
     */
    fun miniWithdrawal(){
        val params = HashMap<String, Any>()
        params["token"] = MyApplication.loginData?.token!!
        val url = HttpConfig.createUrl(
            "http://www.backend.example:8090/wenda/api/appOrders/miniWithdrawal",
            params)
        this.jsonHttp(url, null, { success: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, MiniWithdrawalBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                minBean=bean
                // The minimum appears only as this hint, which replaces the layout's own hint for
                // the amount field.
                et_payAmt.setHint("最低提现"+bean.result+"元")
            } else {
                closeLoadingDialog()
                showError(result,bean)
            }
        })

    }
}
