/*
 * Shows the signed-in user's published goods in a paged pull-to-refresh list, where each item can
 * be taken down, put back up, deleted, edited or opened. onCreate connects the pull view to
 * loadMyPublishList, which fetches pages of ten and either replaces or extends the adapter's
 * records. The inner PublishAdapter binds each record and routes its buttons to GoodsDown,
 * GoodsUp, GoodsDelete or an edit screen chosen by goodsType. Each of those three actions sends a
 * request behind a dialog and, on success, calls pullView.pullRefreshing(true), the same call
 * onCreate uses to start the first load.
 */
package com.solvanex.fluentanswer.mine.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.divider.LinearDecoration
import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.PublishListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.dialog.MallReleaseDialog
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseEditUi
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseResEditUi
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView

import java.util.HashMap

import kotlinx.android.synthetic.main.ui_layout_pullview.*

import org.greenrobot.eventbus.EventBus

class MyPublishUI : WhiteActionBarUI() {
    /**
     * Assigned in onCreate before the pull listener is set, so every load callback finds it
     * initialised.
     */
    private lateinit var adapter: PublishAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我发布的")

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(this).setBorder(
                DisplayUtil.dp2px(15f)
            ).setSize(18f)
        )

        // Inflated against pullView without attaching, then handed to setAdapter as the view shown
        // when there are no records.
        val emptyView = LayoutInflater.from(this)
            .inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "您还未发布过商品"

        adapter = PublishAdapter()
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        // The pull view supplies isRefresh and pageIndex, and they are passed through unchanged to
        // the loader.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, pageIndex: Int) {
                loadMyPublishList(isRefresh, pageIndex)
            }
        })
        // Starts the first load as soon as the screen is built.
        pullView.pullRefreshing(true)
    }

    inner class PublishAdapter : BaseRecyclerAdapter<PublishListBean.Publish>(this@MyPublishUI) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext)
                    .inflate(R.layout.item_my_publish, parent, false)
            )
        }

        /**
         * Every view state that depends on status is set in both branches, because a recycled
         * holder may still carry the other branch's label, visibility, colour or click action.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: PublishListBean.Publish) {
            super.onBindViewHolder(holder, bean)
            // Only goodsType "1" gets the first label; any other value, null included, gets the
            // second.
            holder.itemView.findViewById<TextView>(R.id.tvType).text =
                if (bean.goodsType == "1") "文档资源" else "实物商品"
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.goodsTitle
            holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "￥" + bean.goodsPrice
            holder.itemView.findViewById<TextView>(R.id.tvStatus).text =
                if (bean.status == "1") "发布中" else "已下架"

            // Status "1" turns btnDelete into the take-down button that calls GoodsDown and hides
            // btnUp. Any other status makes btnDelete call GoodsDelete and shows btnUp, which
            // calls GoodsUp.
            if (bean.status == "1") {
                holder.itemView.findViewById<TextView>(R.id.btnDelete).setMultipleClick {
                    GoodsDown(bean.id)
                }
                holder.itemView.findViewById<TextView>(R.id.btnUp).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.btnDelete).text = "下架"
                holder.itemView.findViewById<TextView>(R.id.tvStatus)
                    .setTextColor(Color.parseColor("#0bbe60"))
            } else {
                holder.itemView.findViewById<TextView>(R.id.btnDelete).text = "删除"
                holder.itemView.findViewById<TextView>(R.id.btnDelete).setMultipleClick {
                    GoodsDelete(bean.id)
                }
                holder.itemView.findViewById<TextView>(R.id.btnUp).setOnClickListener {
                    GoodsUp(bean.id)
                }
                holder.itemView.findViewById<TextView>(R.id.btnUp).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvStatus)
                    .setTextColor(Color.parseColor("#000000"))
            }

            GlideUtil.loadRound(
                mContext, "" + bean.mianUrl,
                holder.itemView.findViewById<ImageView>(R.id.ivIcon), 5f
            )

            // Tapping anywhere else on the row opens the detail screen for the same id.
            holder.itemView.setMultipleClick {
                GoodsDetailsUI.start(mContext, bean.id)
            }
            // Picks the edit screen by the same goodsType rule as the type label, so resource
            // items and physical items open different editors.
            holder.itemView.findViewById<TextView>(R.id.btnEdit).setMultipleClick {
                if (bean.goodsType == "1") {
                    CommodityReleaseResEditUi.start(mContext, bean.id)

                } else {
                    CommodityReleaseEditUi.start(mContext, bean.id)
                }
            }
        }
    }

    /**
     * Paging values are sent as strings; for example, pageIndex 3 becomes pageNo "3" with pageSize
     * "10".
     */
    private fun loadMyPublishList(isRefresh: Boolean, pageIndex: Int = 1) {
        val params = HashMap<String, Any>()
        params["pageNo"] = pageIndex.toString()
        params["pageSize"] = 10.toString()
        params["token"] = MyApplication.getLoginData()?.token!!
        jsonHttp(
            HttpConfig.createUrl("http://wenda-api.example:8090/wenda/api/appGoods/myList", params),
            null, { isOk, result ->
                val bean = JsonUtil.getBean(result, PublishListBean::class.java)
                // A page counts as loaded only when the request succeeded, the body parsed,
                // httpCheck passed and result is present; any other case goes to the error branch.
                if (isOk && bean != null && bean.httpCheck() && bean.result != null) {
                    // Tells the pull view whether more pages follow before the records are handed
                    // to the adapter. A refresh replaces the list and a later page is appended.
                    pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                    if (isRefresh) {
                        adapter.resetNotify(bean.result!!.records)
                    } else {
                        adapter.addNotify(bean.result!!.records)
                    }
                } else {
                    // On failure the pull view is reset for the same kind of load. Only a failed
                    // refresh shows a toast, so a failed next-page load shows nothing beyond the
                    // pull view's own state.
                    val error = getError(result, bean)
                    pullView.loadError(isRefresh)
                    if (isRefresh) {
                        showToast(error)
                    }
                }
            })
    }

    /**
     * Sends the id under key "id", unlike the "ids" key used by GoodsUp and GoodsDown. On success
     * it only reloads the list and posts no event.
     */
    fun GoodsDelete(goodsId: String?) {
        val params = HashMap<String, Any>()
        params["id"] = goodsId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        dialogJsonHttp(
            true, HttpConfig.createUrl("http://wenda-api.example:8090/wenda/api/appGoods/delete", params),
            JsonObject(), { isOk, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isOk && bean != null && bean.httpCheck()) {
                    pullView.pullRefreshing(true)
                } else {
                    showError(result, bean)
                }
            }, true)
    }

    /**
     * Re-lists the item under key "ids". On success it reloads the list and posts a
     * GoodsReleaseEvent on the default EventBus so subscribers can react.
     */
    fun GoodsUp(goodsId: String?) {
        val params = HashMap<String, Any>()
        params["ids"] = goodsId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        dialogJsonHttp(
            true, HttpConfig.createUrl("http://wenda-api.example:8090/wenda/api/appGoods/shelves", params),
            JsonObject(), { isOk, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isOk && bean != null && bean.httpCheck()) {
                    pullView.pullRefreshing(true)
                    EventBus.getDefault().post(MallReleaseDialog.GoodsReleaseEvent())
                } else {
                    showError(result, bean)
                }
            }, true)
    }

    /**
     * Takes the item down with the same request shape as GoodsUp. On success it reloads the list
     * and posts the same event.
     */
    fun GoodsDown(goodsId: String?) {
        val params = HashMap<String, Any>()
        params["ids"] = goodsId!!
        params["token"] = MyApplication.getLoginData()?.token!!
        dialogJsonHttp(
            true, HttpConfig.createUrl("http://wenda-api.example:8090/wenda/api/appGoods/unShelves", params),
            JsonObject(), { isOk, result ->
                val bean = JsonUtil.getBean(result, BaseBean::class.java)
                if (isOk && bean != null && bean.httpCheck()) {
                    pullView.pullRefreshing(true)
                    EventBus.getDefault().post(MallReleaseDialog.GoodsReleaseEvent())
                } else {
                    showError(result, bean)
                }
            }, true)
    }
}
