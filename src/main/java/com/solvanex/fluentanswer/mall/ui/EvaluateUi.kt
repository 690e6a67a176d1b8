/*
 * Lists the evaluations for one goods item in a pull-to-refresh list, ten per page. start passes
 * the goods id as an intent extra. onCreate sets up the list, the empty view and the adapter,
 * installs the pull listener and only then triggers the first refresh. Each pull calls
 * GetEvaluateList with its direction and page index. A successful response replaces the adapter's
 * data on pull-down or appends to it on load-more, and loadFinish or loadError reports the outcome
 * back to the list. Tapping a row opens EvaluateInfoUi with that row's evaluation.
 */
package com.solvanex.fluentanswer.mall.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.getError
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.EvaluateBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.view.RatingView
import com.shihang.pulltorefresh.PullRecyclerView

class EvaluateUi : WhiteActionBarUI() {

    /**
     * Assigned in onCreate before the pull listener exists, so every response callback finds it
     * set.
     */
    private lateinit var adapter: EvaluateAdapter

    companion object {
        /**
         * A null goodsId is still stored; GetEvaluateList reads this extra again for every page.
         */
        fun start(context: Context, goodsId: String? = null) {
            val starter = Intent(context, EvaluateUi::class.java)
                .putExtra("GoodsId", goodsId)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_order_evaluate)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "评价")

        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager =
            LinearLayoutManager(this)
        // Adds 10dp gaps between rows plus a 10dp border on all four sides, converted to pixels.
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView
            .addItemDecoration(
                LinearDecoration(this).setColor(R.color.divider)
                    .setDivider(DisplayUtil.dp2px(10f))
                    .setBorder(
                        DisplayUtil.dp2px(10f),
                        DisplayUtil.dp2px(10f),
                        DisplayUtil.dp2px(10f),
                        DisplayUtil.dp2px(10f)
                    )
            )

        // The view is inflated against the list for its layout params but is not attached;
        // setAdapter receives it along with the adapter.
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, findViewById<PullRecyclerView>(R.id.pullView), false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无评价"

        adapter = EvaluateAdapter(this)
        findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, emptyView)
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        findViewById<PullRecyclerView>(R.id.pullView).pullListener = object :
            PullRecyclerView.PullListener {
            override fun onLoadData(isPullDown: Boolean, pageIndex: Int) {
                GetEvaluateList(isPullDown, pageIndex)
            }
        }
        // The first load is triggered only after the listener above is assigned.
        findViewById<PullRecyclerView>(R.id.pullView).pullRefreshing(true)
    }

    private fun setRatingProgress(rating: RatingView, progress: Int) {
        rating.setRatingGap(DisplayUtil.dp2px(5f), DisplayUtil.dp2px(10f))
        rating.setRatingResource(R.drawable.mall_rating)
        rating.setCheckProgress(progress)
    }

    /**
     * The query carries the page number, a fixed page size of 10 and the goods id from the intent.
     * The callback gets a success flag and the raw JSON, which is parsed into an EvaluateBean.
     */
    private fun GetEvaluateList(isPullDown: Boolean, pageIndex: Int = 1) {
        var params = mutableMapOf<String, Any?>()
        params["pageNo"] = pageIndex.toString()
        params["pageSize"] = 10.toString()
        params["goodsId"] = intent.getStringExtra("GoodsId")

        jsonHttp(
            HttpConfig.createUrl("http://mall.example:8090/wenda/api/appComment/list", params),
            null,
            { success, json ->
                var result = JsonUtil.getBean(json, EvaluateBean::class.java)
                // Data is used only when the call succeeded, the bean parsed, httpCheck passed and
                // a result page is present; hasNext tells the list whether load-more may continue.
                if (success && result != null && result.httpCheck() && result.result != null) {
                    findViewById<PullRecyclerView>(R.id.pullView).loadFinish(
                        isPullDown,
                        result!!.result!!.hasNext()
                    )
                    // A pull-down, such as page 1, replaces every row with this page. A load-more,
                    // such as page 2, appends its records after the existing ones.
                    if (isPullDown) {
                        adapter.resetNotify(result!!.result!!.records)
                    } else {
                        adapter.addNotify(result!!.result!!.records)
                    }
                } else {
                    // Any failure stops the list's loading state, but only a pull-down shows the
                    // error as a toast.
                    var errorMsg = getError(json, result)
                    findViewById<PullRecyclerView>(R.id.pullView).loadError(isPullDown)
                    if (isPullDown) {
                        showToast(errorMsg)
                    }
                }
            }
        )
    }

    /**
     * The adapter is inner so that rows can call the activity's setRatingProgress.
     */
    inner class EvaluateAdapter : BaseRecyclerAdapter<EvaluateBean.Evaluate> {
        constructor(
            mContext: Context,
        ) : super(mContext)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            var itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.item_mall_evaluate, parent, false)
            return RecyclerHolder(itemView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: EvaluateBean.Evaluate) {
            // A record without DescLevel shows no stars.
            setRatingProgress(holder.itemView.findViewById(R.id.workRating), bean.DescLevel ?: 0)

            holder.itemView.findViewById<TextView>(R.id.evaluate_nickName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.btn_createTime).text = bean.createTime?:""
            holder.itemView.findViewById<TextView>(R.id.btn_content).setText(bean.content)
            // String concatenation makes the path non-null; a null imgUrl becomes the text "null".
            var path = "" + bean.imgUrl
            GlideUtil.loadAvatar(mContext, path, holder.itemView.findViewById(R.id.iv_head))

            // The whole bean is handed over, so the detail screen makes no request of its own.
            holder.itemView.setOnClickListener {
                EvaluateInfoUi.start(mContext, bean)
            }
            super.onBindViewHolder(holder, bean)
        }
    }
}
