/*
 * Shows the mall's goods in a two-column pull-to-refresh grid, loaded ten per page, and lets a
 * logged-in user open MallReleaseDialog to publish goods. initViews builds the grid, registers
 * with EventBus and starts the first refresh. Each pull calls loadGoodsList, which replaces the
 * adapter's items on a refresh and appends them on a later page. A GoodsReleaseEvent on the bus
 * starts a new refresh. The fragment leaves the bus in onDestroyView, so events stop when its view
 * goes.
 */
package com.solvanex.fluentanswer.mall.fragment

import android.view.LayoutInflater
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.getError
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.MyGoodsUI
import com.solvanex.fluentanswer.bean.GoodsListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.dialog.MallReleaseDialog
import kotlinx.android.synthetic.main.fm_mall.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 商城：商品列表，发布商品
 */
class MallFm : BaseFm(), HomeTabGroup.OnCheckedChangeListener {

    override val layout = R.layout.fm_mall

    private lateinit var adapter: MyGoodsUI.BaseCommodityAdapter

    override fun initViews() {
        (mContext as FullUI).initStatusBarHeight(mView.titleLayout)
        // Paired with the unregister in onDestroyView; EventBus throws if the same subscriber
        // registers twice without unregistering in between.
        EventBus.getDefault().register(this)
        mView.btnRelease.setOnClickListener {
            // A null loginData means no user is logged in, so the login screen opens instead of
            // the release dialog.
            if (MyApplication.loginData == null) mContext.openUI(LoginUI::class.java)
            else MallReleaseDialog(mContext).show()
        }
        mView.pullView.swipeRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        mView.pullView.swipeRecyclerView.addItemDecoration(GridDecoration(mContext).setBorder(DisplayUtil.dp2px(13f)).setSize(10f, 10f))
        // Inflated with the pull view as parent but not attached, so it gets the parent's layout
        // params; it is handed to setAdapter with the adapter.
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, mView.pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无商品"
        adapter = MyGoodsUI.BaseCommodityAdapter(mContext)
        mView.pullView.setAdapter(adapter, emptyView)
        mView.pullView.setPullEnable(true, true)
        mView.pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadGoodsList(isRefresh, page)
            }
        })
        // Starts the first load; without it the grid stays empty until the user pulls.
        mView.pullView.pullRefreshing(true)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun loadGoodsList(isRefresh: Boolean, page: Int) {
        val params = HashMap<String, Any>()
        // page comes from the pull view; the page size is fixed at 10, and both values are sent as
        // strings.
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        mContext.jsonHttp(HttpConfig.createUrl("http://www.app-host.example:8090/wenda/api/appGoods/list", params), null) { success, json ->
            val bean = JsonUtil.getBean(json, GoodsListBean::class.java)
            // All four checks must pass; the !! reads below depend on this check having just found
            // result non-null, and hasNext tells the pull view whether another page can be loaded.
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                mView.pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                // A refresh replaces the whole list; any later page is appended to what is shown.
                if (isRefresh) adapter.resetNotify(bean.result!!.records)
                else adapter.addNotify(bean.result!!.records)
            } else {
                mView.pullView.loadError(isRefresh)
                // Only a failed refresh shows a toast; a failed next page only reports loadError.
                if (isRefresh) mContext.showToast(mContext.getError(json, bean))
            }
        }
    }

    @Subscribe
    fun goodsRelease(event: MallReleaseDialog.GoodsReleaseEvent) {
        // A new goods was published, so the grid reloads from the first page to include it.
        mView.pullView.pullRefreshing(true)
    }

    override fun onUnSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onReSelect(index: Int, button: HomeTabButton?) {
    }
}
