/*
 * Shows one user's goods in a two-column grid that loads page by page over HTTP. The caller should
 * call setUserId before the views are set up, because initViews starts the first refresh straight
 * away. When the pull view asks for a page, its listener calls loadGoodsList. That method builds
 * the request, parses the JSON reply, reports the outcome to the pull view, and then replaces or
 * extends the adapter's list.
 */
package com.solvanex.fluentanswer.app.fm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.getError
import com.base.library.http.HttpManager
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.GoodsListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.fm_user_commodity.view.*

class UserCommodityFm : BaseFm(){

    override val layout = R.layout.fm_user_commodity

    // Stays null until setUserId is called; a null id is sent as an empty yunxinid.
    private var userId:String? = null

    // Returns this so the call can be chained right after construction.
    fun setUserId(userId:String?):UserCommodityFm{
        this.userId = userId
        return this
    }

    override fun initViews() {
        mView.pullView.swipeRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        // Converted to pixels once and used as the grid's border spacing.
        val dp_space = DisplayUtil.dp2px(13f)
        adapter = BaseCommodityAdapter(mContext)
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, mView.pullView, false)
        val tvMessage = emptyView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = "暂无商品"
        mView.pullView.setAdapter(adapter, emptyView)
        mView.pullView.swipeRecyclerView.addItemDecoration(GridDecoration(mContext).setBorder(dp_space).setSize(10f, 10f))
        mView.pullView.setPullEnable(true, true)
        // Each pull passes its page number through with isreset false, so paging never cancels
        // requests or clears the list first.
        mView.pullView.setPullListener(object : PullRecyclerView.PullListener{
            override fun onLoadData(isSwipeToRefresh: Boolean, page: Int) {
                loadGoodsList(false, isSwipeToRefresh, page)
            }
        })
        // Starts a refresh as soon as setup ends, so userId must already be set by this point.
        mView.pullView.pullRefreshing(true)
    }

    // Assigned in initViews, so loadGoodsList must not run before that.
    private lateinit var adapter:BaseCommodityAdapter

    private inner class CommodityAdapter : BaseRecyclerAdapter<String>(mContext) {

        override fun getItemCount(): Int = 20

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_user_commodity, parent, false)
            return RecyclerHolder(view)
        }
    }

    // A nested class rather than an inner one, so it needs only a Context to bind goods cells.
    // Tapping a cell opens the details screen for that item's id.
    class BaseCommodityAdapter(mContext:Context,emptyView: View? = null) : BaseRecyclerAdapter<GoodsListBean.Goods>(mContext, null, emptyView) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.mall_item_commodity_grid, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: GoodsListBean.Goods) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.goodsTitle
            holder.itemView.findViewById<TextView>(R.id.NikeName).text = bean.nickName
            holder.itemView.findViewById<TextView>(R.id.tv_goodsPrice).text = bean.goodsPrice
            GlideUtil.loadAvatar(mContext,bean.imgUrl,holder.itemView.findViewById(R.id.mall_goods_head_iv))
            GlideUtil.load(mContext,bean.mianUrl,holder.itemView.findViewById(R.id.ivIcon))
            holder.itemView.setOnClickListener { GoodsDetailsUI.start(mContext,bean.id) }
        }
    }

    // isreset cancels pending requests tagged with this context and empties the list. isRefresh
    // decides whether results replace or extend the list, and whether errors are toasted.
    private fun loadGoodsList(isreset: Boolean, isRefresh: Boolean, page: Int = 1) {
        if (isreset) {
            HttpManager.cancelHttpWithTag(mContext)
            adapter.resetNotify(null)
        }
        val maps = HashMap<String, Any>()
        maps["pageNo"] = page.toString()
        // Pages hold 10 items, so page 3 asks for items 21 to 30.
        maps["pageSize"] = 10.toString()
        maps["yunxinid"] = userId?:""
        val url = HttpConfig.createUrl("http://www.app-host.example:8090/wenda/api/appGoods/specifieList", maps)
        mContext.jsonHttp(url, null, { success, json ->
            val bean = JsonUtil.getBean(json, GoodsListBean::class.java)
            // A failed call, an unparsable body, a failed httpCheck or a missing result all take
            // this path. Only a refresh shows a toast, so a failed load-more is reported to the
            // pull view alone.
            if (!success || bean == null || !bean.httpCheck() || bean.result == null) {
                val errorMsg = mContext.getError(json, bean)
                mView.pullView.loadError(isRefresh)
                if (isRefresh) mContext.showToast(errorMsg)
                return@jsonHttp
            }
            // hasNext tells the pull view whether more pages exist. A refresh replaces the
            // records, and any later page is appended after them.
            mView.pullView.loadFinish(isRefresh, bean.result!!.hasNext())
            if (isRefresh) adapter.resetNotify(bean.result!!.records)
            else adapter.addNotify(bean.result!!.records)
        })
    }
}
