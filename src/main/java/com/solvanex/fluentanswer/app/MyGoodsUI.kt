/*
 * Shows the signed-in user's own goods in a two-column pull-to-refresh grid, fetched one page at a
 * time from a goods list endpoint. onCreate sets up the grid, the empty view and the adapter, then
 * registers a pull listener that sends every refresh or load-more to loadGoodsList. loadGoodsList
 * builds the paging parameters, and its callback either replaces or appends the adapter's items
 * and tells pullView whether more pages remain. The nested adapter fills each grid cell, splits
 * the price at its last dot, loads the images and opens user or goods details on tap.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.getError
import com.base.library.http.HttpManager
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.GoodsListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_layout_pullview.*

/**
 * 我的商品
 */
class MyGoodsUI : WhiteActionBarUI() {

    // Assigned in onCreate before the pull listener is set, so loadGoodsList must not run before
    // onCreate has reached that point.
    private lateinit var adapter: BaseCommodityAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的商品")
        val context: Context = this
        pullView.swipeRecyclerView.layoutManager = GridLayoutManager(context, 2)
        val borderDimen = DisplayUtil.dp2px(13.0f)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration(context).setBorder(borderDimen).setSize(10f, 10f))
        val emptyView = LayoutInflater.from(context).inflate(R.layout.layout_empty, pullView, false)
        emptyView.findViewById<TextView>(com.base.library.R.id.tvMessage).text = "您还未发布过商品"
        adapter = BaseCommodityAdapter(context)
        pullView.setAdapter(adapter, emptyView)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                // isreset is always false on this path, so requests already in flight are not
                // cancelled; the page number comes from pullView.
                loadGoodsList(false, isRefresh, page)
            }
        })
        // Called only after the listener is registered, so the refresh it requests has a handler.
        pullView.pullRefreshing(true)
    }

    // With isreset true, requests tagged with this screen are cancelled and the list is cleared
    // before fetching; page defaults to 1.
    private fun loadGoodsList(isreset: Boolean, isRefresh: Boolean, page: Int = 1) {
        if (isreset) {
            HttpManager.cancelHttpWithTag(this)
            adapter.resetNotify(null)
        }
        val params: MutableMap<String, Any> = HashMap()
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        // With no login data the request still goes out, with an empty yunxinid.
        val yunxinId = MyApplication.loginData?.yunxinId ?: ""
        params["yunxinid"] = yunxinId
        jsonHttp(
            HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appGoods/specifieList", params), null
        ) { success: Boolean, json: String ->
            val bean = JsonUtil.getBean(json, GoodsListBean::class.java)
            // The result counts as good only if the transport flag is set, the JSON parsed,
            // httpCheck passes and result is non-null; otherwise the else branch handles it.
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                // hasNext tells pullView whether load-more stays available after this page.
                pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                } else {
                    adapter.addNotify(bean.result!!.records)
                }
            } else {
                val message = getError(this, json, bean)
                pullView.loadError(isRefresh)
                // A failed load-more only marks the load as failed; the error toast appears only
                // for a refresh.
                if (isRefresh) {
                    showToast(this, message)
                }
            }
        }
    }


    // Holds GoodsListBean.Goods items and starts with null data.
    class BaseCommodityAdapter(mContext: Context, emptyView: View? = null) : BaseRecyclerAdapter<GoodsListBean.Goods>(
        mContext, null, emptyView
    ) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val convertView = LayoutInflater.from(mContext).inflate(R.layout.mall_item_commodity_grid, parent, false)
            return RecyclerHolder(convertView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: GoodsListBean.Goods) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.goodsTitle
            holder.itemView.findViewById<TextView>(R.id.NikeName).text = bean.nickName
            //商品价格
            val str = bean.goodsPrice!!
            // Scans from the end for the last dot. For "12.50", index is 2, giving "12." (dot
            // kept) and "50". For "8", index stays -1, giving "8" and "".
            var index = -1
            for (i in str.indices.reversed()) {
                if (str[i] == '.') {
                    index = i
                    break
                }
            }
            val wholePart = if (index != -1) str.substring(0, index + 1) else str
            val decimals = if (index != -1) str.substring(index + 1) else ""
            holder.itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = wholePart
            holder.itemView.findViewById<TextView>(R.id.tv_goodsPrice1).text = decimals
            //用户头像
            GlideUtil.loadAvatar(mContext, bean.imgUrl, holder.itemView.findViewById(R.id.mall_goods_head_iv))
            // Listeners are set again on each bind, so a recycled cell always acts on its current
            // bean.
            holder.itemView.findViewById<ImageView>(R.id.mall_goods_head_iv).setOnClickListener {
                UserDetailsUI.startUI(mContext, bean.yunxinid, "1")
            }
            //商品主图
            GlideUtil.load(mContext, bean.mianUrl, holder.itemView.findViewById(R.id.ivIcon))
            //详情
            holder.itemView.setOnClickListener { GoodsDetailsUI.start(mContext, bean.id) }
        }
    }
}
