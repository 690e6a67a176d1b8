/*
 * Shows one evaluation in detail. start puts the evaluation into the intent as a serializable
 * extra under "Evaluate", and onCreate reads it back under the same key. onCreate then fills the
 * rating, nickname, creation time, content and avatar views from it, and every read tolerates a
 * null bean. setRatingProgress repeats the star spacing and drawable used by EvaluateUi's list
 * rows, so a detail screen matches the row it was opened from.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.EvaluateBean
import com.solvanex.fluentanswer.view.RatingView

class EvaluateInfoUi : WhiteActionBarUI() {

    private var bean: EvaluateBean.Evaluate? = null

    companion object {
        /**
         * The key must match the one onCreate reads; a null evaluate still opens the screen, with
         * blank text and no stars.
         */
        fun start(context: Context, evaluate: EvaluateBean.Evaluate? = null) {
            val starter = Intent(context, EvaluateInfoUi::class.java)
                .putExtra("Evaluate", evaluate)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_evaluate_info)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "评价详情")
        // A missing extra casts to null here; without a DescLevel the rating shows no stars.
        bean = intent.getSerializableExtra("Evaluate") as EvaluateBean.Evaluate?

        setRatingProgress(findViewById(R.id.workRating), bean?.DescLevel ?: 0)
        findViewById<TextView>(R.id.evaluate_nickName).text = bean?.nickName
        findViewById<TextView>(R.id.btn_createTime).text = bean?.createTime?:""
        findViewById<TextView>(R.id.btn_content).setText(bean?.content)
        // imgUrl goes to GlideUtil as is, so it can be null here; the list adapter instead
        // prefixes an empty string.
        var path = bean?.imgUrl
        GlideUtil.loadAvatar(this, path, findViewById(R.id.iv_head))
    }

    private fun setRatingProgress(rating: RatingView, progress: Int) {
        rating.setRatingGap(DisplayUtil.dp2px(5f), DisplayUtil.dp2px(10f))
        rating.setRatingResource(R.drawable.mall_rating)
        rating.setCheckProgress(progress)
    }
}
