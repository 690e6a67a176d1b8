/*
 * A screen where the user reviews a purchased item. start passes a goods id and the order
 * (BuyBean.Buy) as extras. onCreate shows the goods title, price and a circular image, and sets up
 * a clickable RatingView that starts at 5. On submit, it checks that some text was entered, then
 * sends the token, goods id, text, rating and order id to the comment endpoint. On success, it
 * posts OrderDetailsUi.DeliveryEvent on EventBus for that event's subscribers, then closes.
 * Otherwise it shows the error from the response.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.BuyBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mine.ui.OrderDetailsUi
import com.solvanex.fluentanswer.view.RatingView
import kotlinx.android.synthetic.main.ui_mall_user_evaluate.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 *    packStr : com.solvanex.fluentanswer.mall.ui
 *    desc    : 用户评价
 *    class   : com.solvanex.fluentanswer.mall.ui.UserEvaluateUi
 */
class UserEvaluateUi : WhiteActionBarUI() {

    /**
     * This is the order passed in by start; its id becomes orderId when the review is submitted.
     */
    private var bean: BuyBean.Buy? = null

    companion object {
        /**
         * goodsId defaults to null, in which case objectId is sent as null.
         */
        fun start(context: Context, goodsId: String? = null,  result: BuyBean.Buy?) {
            context.startActivity(Intent(context, UserEvaluateUi::class.java).apply {
                this.putExtra("GoodsId", goodsId)
                this.putExtra("GoodsBean", result)

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_user_evaluate)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "评价")
        titleHelper.setActionBarLine(true)

        // The nullable cast leaves bean null if the extra is absent.
        bean = intent.getSerializableExtra("GoodsBean") as BuyBean.Buy?

        setRatingProgress(workRating, 5)
        // The user can change the rating; the value sent is whatever checkProgress holds when
        // submit is pressed.
        workRating.setClickble(true)

        btn_submit.setOnClickListener {
            addGoodsEvaluate()
        }
        good_tv.text = bean?.goodsTitle
        goods_price.text = "￥" + bean?.orderAmt

         val mainPath: String? = bean?.mianUrl
        GlideUtil.loadCircle(this,mainPath,user_evaluate_iv)

    }

    private fun setRatingProgress(ratingMemo: RatingView, progress: Int) {
        // The gap sizes are given in dp and converted to pixels.
        ratingMemo.setRatingGap(DisplayUtil.dp2px(5f), DisplayUtil.dp2px(20f))
        ratingMemo.setRatingResource(R.drawable.mall_rating)
        // checkProgress is the selected level, which is read back as descLevel at submit.
        ratingMemo.checkProgress = progress
    }

    /**
     * 添加评价
     */
    private fun addGoodsEvaluate() {
        val text = et_content.text
        // Only a zero-length field is rejected; any other text, including spaces, is sent.
        if (text.isEmpty()) {
            showToast("请输入评价")
            return
        }

        // These parameters are built into the request URL by HttpConfig.createUrl, and an empty
        // JsonObject is sent as the body.
        val parameterMap = HashMap<String, Any?>()
        parameterMap["token"] = MyApplication.loginData?.token!!
        // objectId comes from the GoodsId extra, not from the order bean.
        parameterMap["objectId"] = intent.getStringExtra("GoodsId")
        parameterMap["content"] = et_content.text.toString()
        parameterMap["descLevel"] = workRating.checkProgress
        parameterMap["orderId"] = bean?.id!!

        // The callback receives a transport success flag and the raw JSON response string.
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.sample-host.example:8090/wenda/api/appComment/add", parameterMap), JsonObject(), { success: Boolean, jsonStr: String ->
            val bean = JsonUtil.getBean(jsonStr, BaseBean::class.java)
            // All three must hold: the request succeeded, the response parsed as BaseBean, and
            // httpCheck passes.
            if (success && bean != null && bean.httpCheck()) {
                showToast("评价成功")
                EventBus.getDefault().post(OrderDetailsUi.DeliveryEvent())
                finish()
            } else {
                // The raw string and the parsed bean, which may be null, are handed to showError.
                showError(jsonStr, bean)
            }
        })
    }
}
