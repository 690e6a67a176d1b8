/*
 * Shows a centred dialog with a paged list of express names from the server and hands the tapped
 * name to make before closing. The init block sets up the window and the list, then starts a
 * refresh. The pull view then calls GetExpressList with a refresh flag and a page number. Each
 * response either reports an error or replaces or extends the adapter's rows.
 */
package com.solvanex.fluentanswer.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.base.library.getError
import com.base.library.showToast
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.ExpressBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.dialog_express.*
import kotlinx.android.synthetic.main.item_dialog_single.view.*
import java.util.HashMap

class ExpressListDialog<T>(val baseUi: BaseUI, val make : (String) -> Unit)
    : Dialog(baseUi, R.style.dialogBase)
{
    /**
     * Assigned in init before the first refresh starts, so load callbacks always find it set.
     */
    private lateinit var adapter: ExpressAdapter
    init
    {
        val inflater = LayoutInflater.from(baseUi)
        val view = inflater.inflate(R.layout.dialog_express, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The 30dp side padding on the decor view keeps the full-width dialog inset from the
        // screen edges.
        DisplayUtil.dp2px(30f).let {
            window?.decorView?.setPadding(it, 0, it, 0)

        }

        window?.attributes?.let { attr ->
            attr.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attr.gravity = Gravity.CENTER

            window?.let {
                it.attributes = attr
            }?:throw NullPointerException()
        }
        setCanceledOnTouchOutside(true)
        // This must run before any pullView access, because the synthetic view lookups resolve
        // against the content view.
        setContentView(view)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(baseUi)
        adapter = ExpressAdapter(baseUi)
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        // Both pull directions are enabled above, so this fires for pull-to-refresh and for
        // load-more, each with its own page number.
        pullView.setPullListener(object : PullRecyclerView.PullListener
        {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                GetExpressList(isRefresh, page)
            }
        })

        // Requests the first load during construction, so the list starts filling as soon as the
        // dialog is created.
        pullView.pullRefreshing(true)
    }

    /**
     * Page size is fixed at 10. Both values go into the URL through createUrl, and the request
     * body is null.
     */
    private fun GetExpressList(isRefresh:Boolean, pageNo:Int = 1)
    {
        val param = HashMap<String, Any>()
        param["pageNo"] = pageNo.toString()
        param["pageSize"] = 10.toString()

        val url = HttpConfig.createUrl("http://www.answer-server.example:8090/wenda/api/appAddr/expressList", param)

        // The request counts as failed if the call is not ok, parsing gives null, httpCheck is
        // false, or result is null.
        baseUi.jsonHttp(url = url, param = null, callback = { ok, result ->

            val bean = JsonUtil.getBean(result, ExpressBean::class.java)
            if(!ok || bean == null || !bean.httpCheck() || bean.result == null)
            {
                val msg = baseUi.getError(result, bean)
                // Failures are toasted only on refresh; a failed load-more just marks the pull
                // view with an error.
                pullView.loadError(isRefresh)
                if(isRefresh)
                {
                    baseUi.showToast(msg)
                }
                return@jsonHttp
            }

            pullView.loadFinish(isRefresh, bean.result!!.hasNext())
            if(isRefresh)
            {
                // A refresh replaces all rows and later pages append. The hasNext value passed to
                // loadFinish decides whether more pages can be pulled.
                adapter.resetNotify(bean.result!!.records)
            }else
            {
                adapter.addNotify(bean.result!!.records)
            }


        })

    }

    /**
     * Inner class, so row clicks can reach the dialog's make and dismiss.
     */
    private inner class ExpressAdapter(context: Context) : BaseRecyclerAdapter<ExpressBean.Express>(context)
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder
        {
            val view = LayoutInflater.from(baseUi).inflate(R.layout.item_dialog_single, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ExpressBean.Express)
        {
            holder.itemView.tvOption.text = bean.expressName
            holder.itemView.setOnClickListener {
                // A null name is passed on as an empty string.
                make(bean.expressName ?: "")
                dismiss()
            }
        }

    }
}
