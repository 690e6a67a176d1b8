/*
 * Lists the logged-in user's own topics in a pull-to-refresh RecyclerView with paging. onCreate
 * sets up the pull view, the adapter and the empty view, then starts a refresh. Every pull or
 * load-more goes through the listener into loadMyTopicList, which requests one page of ten with
 * the login token. A successful response either replaces or appends the adapter's records and
 * tells the pull view whether more pages exist, while a failure marks the load as failed. Tapping
 * a row opens TopicDetailsUI for that topic.
 */
package com.solvanex.fluentanswer.mine.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.JsonUtil
import com.base.library.getError
import com.base.library.showToast
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.TopicDetailsUI
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.TopicListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_layout_pullview.*

class MyTopicUI : WhiteActionBarUI() {

    private lateinit var adapter: TopicAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_layout_pullview)
        pullView.setBackgroundColor(Color.WHITE)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的话题")
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(LinearDecoration(this).setSize(0.5f).setColor(R.color.divider))

        // This layout carries the "no topics published yet" message and is handed to the pull view
        // together with the adapter.
        val view = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        view.findViewById<TextView>(R.id.tvMessage).setText("您还未发布过话题")
        adapter = TopicAdapter()
        pullView.setAdapter(adapter, view)
        pullView.setPullEnable(true, true)
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyTopicList(isRefresh, page)
            }

        })
        // Triggers the initial refresh so the first page loads without the user having to pull.
        pullView.pullRefreshing(true)
    }

    private fun loadMyTopicList(isRefresh: Boolean, page: Int = 1) {
        val params = HashMap<String, Any>()
        params["pageNo"] = page.toString()
        params["pageSize"] = 10.toString()
        // With no login data this throws before any request is sent.
        params["token"] = MyApplication.getLoginData()?.token
                ?: throw java.lang.NullPointerException()
        jsonHttp(HttpConfig.createUrl("http://www.qa-service.example:8090/wenda/api/appTopic/myList", params), null, { isSuccess, data ->
            val bean = JsonUtil.getBean(data, TopicListBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck() && bean.result != null) {
                // hasNext from the result tells the pull view whether load-more stays available.
                pullView.loadFinish(isRefresh, bean.result?.hasNext()
                        ?: throw java.lang.NullPointerException())

                // A refresh replaces the whole list with this page's records, and any other page
                // is appended.
                if (isRefresh) {
                    adapter.resetNotify(bean.result?.records
                            ?: throw java.lang.NullPointerException())
                } else {
                    adapter.addNotify(bean.result?.records
                            ?: throw java.lang.NullPointerException())
                }
            } else {
                val error = getError(data, bean)
                pullView.loadError(isRefresh)
                // Only a failed refresh shows a toast; a failed load-more is reported only through
                // loadError.
                if (isRefresh) showToast(error)
            }
        })
    }

    inner class TopicAdapter : BaseRecyclerAdapter<TopicListBean.Topic>(this@MyTopicUI) {

        override fun onBindViewHolder(holder: RecyclerHolder, bean: TopicListBean.Topic) {
            holder.itemView.findViewById<TextView>(R.id.tvTitle).text = bean.title
            holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
            // A missing creation time shows as empty text.
            holder.itemView.findViewById<TextView>(R.id.tvDate).text = bean.createTime ?: ""
            holder.itemView.setOnClickListener {
                TopicDetailsUI.startUI(mContext, bean.id
                        , bean.title)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_my_topic, parent, false))
        }
    }

}
