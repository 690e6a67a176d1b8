/*
 * Shows a pull-to-refresh list of questions, ten per page; subclasses narrow it to one user by
 * setting userId. initViews wires the list and starts the first load, and the pull view then calls
 * loadQuestionList with each page number. A refresh replaces the rows, and a further page appends
 * them.
 */
package com.solvanex.fluentanswer.home.fragment

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.config.divider.LinearDecoration
import com.base.library.fragment.BaseFm
import com.base.library.getError
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.shihang.pulltorefresh.PullRecyclerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.QuestionListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.MorePopWindow
import com.solvanex.fluentanswer.home.adapter.QuestionAdapter
import kotlinx.android.synthetic.main.fm_home.view.*

/**
 * 首页：问题列表，"+"打开菜单
 */
open class HomeFm : BaseFm(), HomeTabGroup.OnCheckedChangeListener {

    override val layout = R.layout.fm_home

    // Only this user's questions when set (UserQuestionFm); all questions when null.
    protected var userId: String? = null

    private lateinit var adapter: QuestionAdapter

    override fun initViews() {
        // Safe calls let a subclass layout leave out the title bar and the menu button; when
        // titleLayout exists, the host must be a FullUI.
        mView.findViewById<View>(R.id.titleLayout)?.let { (mContext as FullUI).initStatusBarHeight(it) }
        mView.findViewById<View>(R.id.btnMore)?.setOnClickListener { MorePopWindow(mContext).showAsDropDown(it) }
        mView.pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(mContext)
        // 10 dp gap between rows.
        mView.pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(mContext).setDivider(DisplayUtil.dp2px(10f)))
        val emptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, mView.pullView, false)
        emptyView.findViewById<TextView>(R.id.tvMessage).text = "暂无提问"
        adapter = QuestionAdapter(mContext)
        mView.pullView.setAdapter(adapter, emptyView)
        mView.pullView.setPullEnable(true, true)
        mView.pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadQuestionList(isRefresh, page)
            }
        })
        // Starts the first load through the pull listener set above.
        mView.pullView.pullRefreshing(true)
    }

    private fun loadQuestionList(isRefresh: Boolean, page: Int) {
        val params = HashMap<String, Any>()
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        // The user filter goes out as yunxinid; a userId set after the first load only affects
        // later pages and refreshes.
        userId?.let { params["yunxinid"] = it }
        mContext.jsonHttp(HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appQuestions/list", params), null) { success, json ->
            val bean = JsonUtil.getBean(json, QuestionListBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                // hasNext tells the pull view whether more pages can be loaded.
                mView.pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) adapter.resetNotify(bean.result!!.records)
                else adapter.addNotify(bean.result!!.records)
            } else {
                mView.pullView.loadError(isRefresh)
                // Only a failed refresh shows a toast; a failed further page is reported only
                // through loadError.
                if (isRefresh) mContext.showToast(mContext.getError(json, bean))
            }
        }
    }

    override fun onUnSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onReSelect(index: Int, button: HomeTabButton?) {
    }
}
