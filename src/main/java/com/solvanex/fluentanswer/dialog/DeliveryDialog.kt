/*
 * Collects shipping details for one order: a carrier picked from a list dialog and a typed
 * tracking number. Confirm checks both fields, then sends the login token, order id, carrier name
 * and number to the delivery endpoint. On success it toasts the server message, posts an
 * OrderEvent and closes. The carrier field's selected state is the flag that a carrier was picked.
 * Back and outside touches do not close the dialog, so only the cancel button or a successful
 * submit does.
 */
package com.solvanex.fluentanswer.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.base.library.bean.BaseBean
import com.base.library.expansion.isEmpty
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.ExpressBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.event.OrderEvent
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

class DeliveryDialog(
    val baseUi: BaseUI,
    message: String? = null,
    orderId: String? = null
) : Dialog(baseUi, R.style.dialogBase) {

    val view: View = LayoutInflater.from(baseUi).inflate(R.layout.dialog_delivery, null)
    /**
     * Filled from the constructor argument when that is non-null, and it may also be assigned
     * before confirming. A null value is sent as an empty string.
     */
    var orderId: String? = null
    private var expressDialog: ExpressListDialog<ExpressBean.Express>? = null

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
        if (orderId != null) {
            this.orderId = orderId
        }
        // This works before setContentView because view is already inflated.
        view.findViewById<TextView>(R.id.btn_cance).setOnClickListener {
            dismiss()
        }

        setCanceledOnTouchOutside(false)// 设置窗口外部点击事件
        setCancelable(false) //点击返回键是否可以取消
        setContentView(view)


        // Cleared at the start so that confirm treats the carrier as missing until one is chosen
        // from the list.
        findViewById<android.widget.TextView>(R.id.et_name).isSelected = false
        findViewById<android.widget.TextView>(R.id.et_name).setOnClickListener {
            showExpressList()
        }
        findViewById<android.widget.EditText>(R.id.et_number).addTextChangedListener(object : android.text.TextWatcher {
            override fun afterTextChanged(s: android.text.Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<TextView>(R.id.btnConfirm).setOnClickListener {

            // The carrier is checked before the tracking number. Each failed check toasts that
            // field's hint as the prompt and stops.
            if (!findViewById<android.widget.TextView>(R.id.et_name).isSelected) {
                baseUi.showToast(findViewById<android.widget.TextView>(R.id.et_name).hint)
                return@setOnClickListener
            } else if (findViewById<android.widget.EditText>(R.id.et_number).isEmpty()) {
                baseUi.showToast(findViewById<android.widget.EditText>(R.id.et_number).hint)
                return@setOnClickListener
            } else {
                GoodsDelivery()
            }

        }

    }

    //选择快递
    private fun showExpressList() {
        // A new list dialog is built on each tap. Its callback writes the chosen name into the
        // field and marks it selected, which satisfies the first check in confirm.
        expressDialog = ExpressListDialog<ExpressBean.Express>(baseUi) {
            findViewById<TextView>(R.id.et_name).text = it
            findViewById<TextView>(R.id.et_name).isSelected = true
        }

        expressDialog!!.show()
    }

    private fun GoodsDelivery() {
        val httpEntry = HashMap<String, Any>()
        // Requires MyApplication.loginData and its token to be non-null, otherwise the !! throws.
        httpEntry["token"] = MyApplication.loginData?.token!!
        httpEntry["id"] = orderId ?: ""
        httpEntry["logisticsName"] = findViewById<android.widget.TextView>(R.id.et_name).text.toString()
        httpEntry["logisticsNo"] = findViewById<android.widget.EditText>(R.id.et_number).text.toString()

        val url = HttpConfig.createUrl("http://www.answer-host.example:8090/wenda/api/appOrders/delivery", httpEntry)
        // The parameters travel through the URL built above, and the JSON body sent is an empty
        // object.
        baseUi.dialogJsonHttp(true, url, JsonObject(), { success, data ->
            val bean = JsonUtil.getBean(data, BaseBean::class.java)
            // Success needs all three: the request succeeded, the response parsed into a BaseBean,
            // and httpCheck passed. Otherwise showError receives the raw data and the bean, which
            // may be null.
            if (success && bean != null && bean.httpCheck()) {
                baseUi.showToast(bean.getMessage())
                // 发送请求成功消息
                EventBus.getDefault().post(OrderEvent())
                dismiss()
            } else {
                baseUi.showError(data, bean)
            }
        })
    }
}
