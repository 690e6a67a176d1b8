/*
 * A bottom-anchored dialog lets the user pick Alipay, WeChat or account balance and then starts
 * payment for the id passed to show. Tapping a method button marks only that button as selected,
 * and the pay button sends control to toAliPay, toWxPay or checkPayPassword before it dismisses
 * the dialog. When reward is above zero, every path calls a reward endpoint with qusId and
 * yunxinid; otherwise it calls a goods endpoint with id. Alipay and WeChat hand the server's order
 * info to PayManager. The balance path first asks the server whether a pay password exists, then
 * collects it through KeyBoardDialog and calls balancePay.
 */
package com.solvanex.fluentanswer.mall.dialog

import android.app.Dialog
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.base.library.setMultipleClick
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.base.library.utils.MD5Util
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.PassWordUI
import com.solvanex.fluentanswer.bean.AliPayInfoBean
import com.solvanex.fluentanswer.bean.CheckSmsCodeBean
import com.solvanex.fluentanswer.bean.GoodsBean
import com.solvanex.fluentanswer.bean.WxPayInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.NoPassDialog
import com.solvanex.fluentanswer.mall.ui.PaySuccessUi
import com.pay.PayEvent
import com.pay.PayManager
import com.pay.PayType
import org.greenrobot.eventbus.EventBus

class PayModeDialog(context: BaseUI) : Dialog(context, R.style.dialog_bottom) {

    val ui = context
    /**
     * Created on the first balance payment and reused for later ones, so its callback always goes
     * to this dialog's balancePay.
     */
    internal var payPassDialog: KeyBoardDialog? = null
    var paymentId: String? = null
    var yunxinid: String? = null
    /**
     * Set only by show. A value of 0 means a goods purchase and anything above 0 means a reward
     * payment. balancePay's callback reads it again once the response arrives.
     */
    private var reward: Double = 0.toDouble()

    init {
        val view = LayoutInflater.from(ui).inflate(R.layout.dialog_mall_pay_mode, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Clearing the decor padding lets the content span the full width set just below.
        window?.decorView?.setPadding(0, 0, 0, 0)
//欲修改该dialog的对话框宽度和宽度，需要先获取属性
        val lp = window?.attributes
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.BOTTOM
            // The edited attributes take effect only once they are assigned back to the window.
            window!!.attributes = lp
        }
        setCanceledOnTouchOutside(true)

        // The content view must be set before the findViewById calls below, which look up views
        // inside this layout.
        setContentView(view)

        val btnCancel = findViewById<TextView>(R.id.btnCancel)
        btnCancel.setOnClickListener { dismiss() }

        val btnAliPay = findViewById<TextView>(R.id.btnAliPay)
        btnAliPay.setOnClickListener { v -> modeClick(v) }

        val btnWeChat = findViewById<TextView>(R.id.btnWeChat)
        btnWeChat.setOnClickListener { v -> modeClick(v) }

        val btnBalance = findViewById<TextView>(R.id.btnBalance)
        btnBalance.setOnClickListener { v -> modeClick(v) }

        //确认付款
        val btnPay = findViewById<TextView>(R.id.btnPay)
        btnPay.setMultipleClick {
            // If no method is selected, a toast is shown and the click returns early, so the
            // dialog stays open.
            if (!findViewById<TextView>(R.id.btnAliPay).isSelected && !findViewById<TextView>(R.id.btnWeChat).isSelected && !findViewById<TextView>(R.id.btnBalance).isSelected) {
                showToast(ui, R.string.mall_ui_pay_mode_empty)
                return@setMultipleClick
            }

            // modeClick leaves at most one button selected, so exactly one of these branches runs.
            if (findViewById<TextView>(R.id.btnAliPay).isSelected) {
                toAliPay()
            } else if (findViewById<TextView>(R.id.btnWeChat).isSelected) {
                toWxPay()
            } else if (findViewById<TextView>(R.id.btnBalance).isSelected) {
                checkPayPassword()
            }

            // The dialog is dismissed as soon as the request is started. The callbacks work
            // through ui, not through this dialog's views.
            dismiss()
        }
    }

    private fun checkPayPassword() {
        val obj = JsonObject()
        val map = HashMap<String, Any>()
        map["token"] = MyApplication.loginData?.token!!
        ui.dialogJsonHttp(true, HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/checkPayPassword", map), obj, { success, result ->
            val bean = JsonUtil.getBean(result, CheckSmsCodeBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // Comparing with false means a null result also falls through to the keyboard
                // branch. Only an explicit false leads to the set-password prompt.
                if (bean.result == false) {
                    NoPassDialog(ui)
                            .setDialogTitle("提示")
                            .setMessage("您还未设置支付密码")
                            .setConfirmClick(View.OnClickListener { PassWordUI.start(ui) }, "去设置")
                            .setCancelClick(View.OnClickListener { }, "暂不设置")
                            .show()
                } else {
                    if (payPassDialog == null) {
                        payPassDialog = KeyBoardDialog(ui, { pass ->
                            balancePay(pass)
                        })
                    }
                    payPassDialog?.show()
                }
            } else {
                // On failure the loading dialog is closed here before the error is shown.
                ui.closeLoadingDialog()
                showError(ui, result, bean)
            }
        }, true)
    }

    /**
     * All three buttons are cleared first and then the tapped one is selected. For example,
     * tapping WeChat after Alipay leaves only WeChat selected.
     */
    private fun modeClick(v: View) {
        findViewById<TextView>(R.id.btnAliPay).isSelected = false
        findViewById<TextView>(R.id.btnWeChat).isSelected = false
        findViewById<TextView>(R.id.btnBalance).isSelected = false
        v.isSelected = true
    }

    /**
     * Each call replaces the stored values and clears any earlier selection. A null reward becomes
     * 0.0, so show("42") takes the goods endpoints with id=42.
     */
    fun show(paymentId: String?, reward: Double? = null, yunxinid: String? = null) {
        this.paymentId = paymentId
        this.reward = reward ?: 0.0
        this.yunxinid = yunxinid
        findViewById<TextView>(R.id.btnAliPay).isSelected = false
        findViewById<TextView>(R.id.btnWeChat).isSelected = false
        findViewById<TextView>(R.id.btnBalance).isSelected = false
        super.show()
    }

    fun getReward(): Double {
        return reward
    }

    private fun toAliPay() {
        val obj = JsonObject()
        val map = HashMap<String, Any>()
        map["token"] = MyApplication.loginData?.token!!
        val url: String
        // With reward 5.0, the query gets rewardAmt=5.0, qusId=paymentId and yunxinid. With reward
        // 0.0, it gets only id=paymentId.
        if (reward > 0) {
            map["rewardAmt"] = reward
            map["qusId"] = paymentId!!
            map["yunxinid"] = yunxinid!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/newAliPayReward", map)
        } else {
            map["id"] = paymentId!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/aliPayGoods", map)
        }
        // The callback parses the reply as AliPayInfoBean. The SDK is started only when
        // orderInfoAli is a non-empty string.
        ui.dialogJsonHttp(true, url, obj, { success, result ->
            val bean = JsonUtil.getBean(result, AliPayInfoBean::class.java)
            if (success && bean?.result != null) {
                val orderInfo = bean.result!!.orderInfoAli
                // A null or empty order string shows the server's message instead of calling
                // PayManager.
                if (orderInfo == null || orderInfo.isEmpty()) {
                    showToast(ui, bean.getMessage())
                } else {
                    // The payment id and the host screen's hash code are stored on the PayManager
                    // singleton before aliPay is called with the order string.
                    PayManager.getInstance().paymentId = paymentId
                    PayManager.getInstance().tagHashCode = ui.hashCode()
                    PayManager.getInstance().aliPay(ui, orderInfo)
                    Log.e("Pay", orderInfo)
                }
            } else {
                showError(ui, result, bean)
            }
        })
    }

    private fun toWxPay() {
        val obj = JsonObject()
        val map = HashMap<String, Any>()
        map["token"] = MyApplication.loginData?.token!!
        val url: String
        // This uses the same reward-or-goods split as toAliPay, but with the WeChat endpoints.
        if (reward > 0) {
            map["rewardAmt"] = reward
            map["qusId"] = paymentId!!
            map["yunxinid"] = yunxinid!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/newWxPayReward", map)
        } else {
            map["id"] = paymentId!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/wxPayGoods", map)
        }
        ui.dialogJsonHttp(true, url, obj, { success, result ->
            val bean = JsonUtil.getBean(result, WxPayInfoBean::class.java)
            if (success && bean?.result != null) {
                // A result without orderInfo shows the server's message and does not call
                // PayManager.
                if (bean?.result?.orderInfo == null) {
                    showToast(ui, bean.getMessage())
                } else {
                    // The same PayManager fields as in toAliPay are set before weChatPay runs.
                    PayManager.getInstance().paymentId = paymentId
                    PayManager.getInstance().tagHashCode = ui.hashCode()
                    val info = bean?.result!!.orderInfo
                    if (info != null) {
                        PayManager.getInstance().weChatPay(ui, info)
                    }
                }
            } else {
                showError(ui, result, bean)
            }
        })
    }

    /**
     * KeyBoardDialog calls this with the entered password once the server has confirmed that a pay
     * password exists.
     */
    internal fun balancePay(pass: String) {
        val map = HashMap<String, Any>()
        // The password goes into the query as the MD5Util digest, not as typed text.
        map["payPassword"] = MD5Util.getMd5ValueSmall(pass)
        map["token"] = MyApplication.loginData?.token!!
        val url: String
        if (reward > 0) {
            map["rewardAmt"] = reward
            map["qusId"] = paymentId!!
            map["yunxinid"] = yunxinid!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/newBalanceReward", map)
        } else {
            map["id"] = paymentId!!
            url = HttpConfig.createUrl("http://www.pay-server.example:8090/wenda/api/appOrders/balanceGoods", map)
        }
        ui.dialogJsonHttp(true, url, JsonObject(), { success, result ->
            val bean = JsonUtil.getBean(result, GoodsBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // A goods purchase (reward 0.0) closes the host screen and opens PaySuccessUi for
                // paymentId. A reward payment instead posts a successful MallBalance PayEvent on
                // the default EventBus for subscribers to handle.
                if (reward == 0.0) {
                    ui.finish()
                    PaySuccessUi.start(ui, paymentId!!)
                } else {
                    EventBus.getDefault().post(PayEvent(PayType.MallBalance, paymentId, 0, true))
                }
            } else {
                showError(ui, result, bean)
            }
        }, true)
    }
}
