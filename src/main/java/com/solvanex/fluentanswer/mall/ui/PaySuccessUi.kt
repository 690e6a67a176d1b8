/*
 * Shows the payment success screen. Its button opens OrderDetailsUi with the order id that came in
 * the intent under "OrderId", which OrderConfirmUI passes as the payment id.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.mine.ui.OrderDetailsUi
import kotlinx.android.synthetic.main.ui_mall_pay_success.*

class PaySuccessUi : WhiteActionBarUI() {

    companion object {
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context,PaySuccessUi::class.java)
            intent.putExtra("OrderId",orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_pay_success)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true,"支付成功")
        look_order.setOnClickListener{
            // The id is read when the button is clicked, and it is null if the screen was started
            // without one.
            OrderDetailsUi.start(this, intent.getStringExtra("OrderId"))
        }
    }
}
