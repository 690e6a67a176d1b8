/*
 * Shows the signed-in user's system notices in a paged pull-to-load list and marks a notice read
 * when it is tapped. onCreate sets up the list and its empty view, then requests page 1. Later
 * pages arrive through the pull listener, which passes its refresh flag and page number to
 * loadMyMsgList. Each successful response either replaces or appends the adapter's records.
 * Tapping a row first sends a read request and opens a screen chosen by the message category only
 * when that request succeeds.
 */
package com.solvanex.fluentanswer.app

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.getError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.bean.BaseBean
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MsgBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mine.ui.AuthUi1
import com.solvanex.fluentanswer.mine.ui.AuthUi2
import com.solvanex.fluentanswer.mine.ui.AuthUi3
import com.solvanex.fluentanswer.mine.ui.SellOrderDetailsUi
import com.solvanex.fluentanswer.mine.ui.WalletUi
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.item_notice_list.view.*
import kotlinx.android.synthetic.main.ui_layout_pullview.*

class NoticeListUI : WhiteActionBarUI() {

    // Assigned in onCreate before the pull listener is registered or the first load starts, so
    // every load callback finds it initialised.
    private lateinit var adapter: NoticeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_layout_pullview)
        getTitleHelper().showBack(true, 0)
        getTitleHelper().showTitle(true, "系统消息")
        getTitleHelper().setActionBarLine(true)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration(this).setDivider(
                android.R.color.white,
                R.color.divider,
                DisplayUtil.dp2px(0.5F),
                DisplayUtil.dp2px(15F)
            )
        )

        // The empty view is inflated against pullView for layout params but not attached here. It
        // is handed to pullView together with the adapter.
        val emptyView = LayoutInflater.from(this).inflate(
            R.layout.layout_empty, pullView,
            false
        )
        val tvMessage = emptyView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = "暂无通知"
        adapter = NoticeAdapter()
        pullView.setAdapter(adapter,emptyView)

        pullView.setPullEnable(false, true)
        // Every refresh or load-more from the pull view goes through loadMyMsgList with the page
        // the view supplies.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyMsgList(isRefresh, page)
            }
        })

        // The first load is a refresh of page 1, so its records replace the adapter contents
        // instead of appending to them.
        loadMyMsgList(true, 1)

    }

    // Requests one page of 10 notices and passes the server's hasNext flag to pullView.loadFinish,
    // which then decides whether more pages can be requested.
    private fun loadMyMsgList(isRefresh: Boolean, page: Int= 1) {
        val param = HashMap<String, Any>()
        param["pageNo"] = page.toString()
        param["pageSize"] = 10.toString()

        // The !! makes a NullPointerException the outcome when loginData or its token is null, so
        // this screen needs a logged-in user.
        param["token"] = MyApplication.loginData?.token!!
        val url = HttpConfig.createUrl("http://www.answer-host.example:8090/wenda/api/appQuestions/myMsgList", param)
        jsonHttp(url, null) { check, result ->
            val data = JsonUtil.getBean(result, MsgBean::class.java)
            // Success needs all of these: transport check, a parsed bean, the bean's own
            // httpCheck, and a non-null result. Any miss goes to the error branch.
            if (check && data != null && data.httpCheck() && data.result != null) {
                pullView.loadFinish(isRefresh, data.result!!.hasNext())
                // A refresh resets the list. For example, pulling down after three pages leaves
                // only the new page-1 records. A load-more appends to what is shown.
                if (isRefresh) {
                    adapter.resetNotify(data.result!!.records)
                } else {
                    adapter.addNotify(data.result!!.records)
                }
            } else {
                // getError receives both the raw result and the parsed bean, which may be null
                // here. Load-more failures only notify pullView, while refresh failures also show
                // a toast.
                val error = getError(result, data)
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showToast(error)
                }
            }
        }

    }

    // Declared inner so the click handler can call the activity's jsonHttp and show toasts.
    inner class NoticeAdapter : BaseRecyclerAdapter<MsgBean.Msg>(this@NoticeListUI) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(mContext).inflate(
                    R.layout.item_notice_list, parent,
                    false
                )
            )
        }


        /**
         * Fills title, date and HTML-rendered content, sets the unread marker, and attaches the
         * mark-read-then-navigate click handler.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MsgBean.Msg) {
            holder.itemView.tvTitle.text = bean.titile
            holder.itemView.tvDate.text = bean.createTime ?: ""
            holder.itemView.tvContent.text = Html.fromHtml(bean.msgContent)
            holder.itemView.setOnClickListener {
                val param = HashMap<String, Any>()
                param["id"] = bean.id ?: ""
                // Same logged-in precondition as the list load: a null token throws when the row
                // is tapped.
                param["token"] = MyApplication.loginData?.token!!
                val url = HttpConfig.createUrl("http://www.answer-host.example:8090/wenda/api/appQuestions/setMsgRead", param)
                // An empty JsonObject is sent as the request body. The notice id and token travel
                // in the URL built above.
                jsonHttp(url, JsonObject()) { check, result ->
                    val data = JsonUtil.getBean(result, BaseBean::class.java)
                    if (check && data != null && data.httpCheck()) {
                            // The marker is hidden at once. Setting readFlag to "1" makes a later
                            // rebind of this bean also hide it.
                            holder.itemView.message_tag.visibility = View.GONE
                        bean.readFlag = "1"
                        // Open the page matching the message category
                        when (bean.msgCategory) {
                            "0" -> {
                                // Category "0" passes the notice's time and content to the topic
                                // screen. The other linked categories pass sender or no argument,
                                // and "3" opens nothing.
                                TopicInfoUI.start(mContext, bean.createTime, bean.msgContent)
                            }
                            "1" -> {
                                MyQuestionDetailsUIXiu.startUI(mContext, bean.sender)
                            }
                            "2" -> {
                                SellOrderDetailsUi.start(mContext,bean.sender)
                            }
                            "3" -> {
                            }
                            "4" -> {
                                QuestionDetailsUIXiu.startUI(mContext, bean.sender)
                            }
                            "5" -> {
                                WalletUi.start(mContext)
                            }
                            "6" -> {
                                AuthUi1.start(mContext)
                            }
                            "7" -> {
                                AuthUi2.start(mContext)
                            }
                            "8" -> {
                                AuthUi3.start(mContext)
                            }
                        }

                    } else {
                        val error = getError(result, data)
                        showToast(error)

                    }
                }

            }

            // Together with the next check, every bind sets the marker, which matters for recycled
            // rows. null gives VISIBLE, "0" gives VISIBLE, and "" is first set VISIBLE and then
            // GONE, as is any other value.
            if (bean.readFlag.isNullOrEmpty()) {
                holder.itemView.message_tag.visibility = View.VISIBLE
            }
            if (bean.readFlag != null) {
                if (bean.readFlag == "0") {
                    holder.itemView.message_tag.visibility = View.VISIBLE
                } else {
                    holder.itemView.message_tag.visibility = View.GONE
                }
            }
            // The base adapter's binding runs after the item views are filled.
            super.onBindViewHolder(holder, bean)


        }

    }

    // Sends the same read request as a row tap, but takes the category as type and uses the
    // activity as context. The id is forced with !!, so a null id throws. Here categories "3" and
    // "4" open nothing.
    private fun setMsgRead(id: String?, type: String, itembean: MsgBean.Msg) {
        val param = HashMap<String, Any>()
        param["id"] = id!!
        param["token"] = MyApplication.loginData?.token!!
        val url = HttpConfig.createUrl("http://www.answer-host.example:8090/wenda/api/appQuestions/setMsgRead", param)
        jsonHttp(url, JsonObject()) { check, result ->
            val data = JsonUtil.getBean(result, BaseBean::class.java)
            if (check && data != null && data.httpCheck()) {
                when (type) {
                    "0" -> TopicInfoUI.start(this@NoticeListUI,itembean.createTime,itembean.msgContent)
                    "1" -> MyQuestionDetailsUIXiu.startUI(this@NoticeListUI, itembean.sender)
                    "2" -> SellOrderDetailsUi.start(this@NoticeListUI,itembean.sender)
                    "3" -> {
                    }
                    "4" -> {
                    }
                    "5" -> {
                        WalletUi.start(this@NoticeListUI)
                    }
                    "6" -> {
                        AuthUi1.start(this@NoticeListUI)
                    }
                    "7" -> {
                        AuthUi2.start(this@NoticeListUI)
                    }
                    "8" -> {
                        AuthUi3.start(this@NoticeListUI)
                    }
                }

            } else {
                // On failure no screen is opened, and the error derived from the response is shown
                // as a toast.
                val error = getError(result, data)
                showToast(error)

            }
        }
    }
}
