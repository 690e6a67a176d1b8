/*
 * Shows a shipment's tracking history. start() puts the express number and name into intent
 * extras, and onCreate reads them back as query parameters for one tracking request. The content
 * stays hidden until the reply parses and passes httpCheck. On success, the header shows the name
 * from the intent and the number from the reply, and the adapter gets the tracking entries. On
 * failure, the loading dialog is closed and an error is shown.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showError
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.LogisticsBean
import com.solvanex.fluentanswer.config.HttpConfig
import kotlinx.android.synthetic.main.item_mall_logistics.view.*
import kotlinx.android.synthetic.main.ui_mall_logistics.*

class LogisticsUi : WhiteActionBarUI() {

    companion object {
        /**
         *   查看物流
         */
        fun start(context: Context, expressNo: String? = null, expressName: String? = null) {
            // Both extras may be null; they are still put into the intent and later sent as map
            // values.
            val intent = Intent(context, LogisticsUi::class.java)
            intent.putExtra("expressNo", expressNo)
            intent.putExtra("expressName", expressName)
            context.startActivity(intent)
        }
    }

    private var orderId: String? = null

    private lateinit var logisticsAdapter: LogisticsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_logistics)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "物流详情")
        titleHelper.setActionBarLine(true)

        mall_logistics_rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        logisticsAdapter = LogisticsAdapter(this)
        mall_logistics_rv.adapter = logisticsAdapter

        /**
         *   获取物流信息
         */
        GetLogisticeInfo()
    }

    /**
     *   获取物流信息
     */
    private fun GetLogisticeInfo() {

        // Keeps the empty layout hidden while the request is pending and after a failed request.
        contentView.visibility = View.GONE

        val map = HashMap<String, Any?>()
        map["expressName"] = intent.getStringExtra("expressName")
        map["expressNo"] = intent.getStringExtra("expressNo")

        dialogJsonHttp(true, HttpConfig.createUrl("http://api.example:8090/wenda/api/appAddr/getLogisticeInfo", map), null, { success, resultStr ->
            val logbean = JsonUtil.getBean(resultStr, LogisticsBean::class.java)
            // parse() runs before the success check, so the bean is prepared before httpCheck and
            // resultdata are read.
            logbean?.parse()
            if (success && logbean != null && logbean.httpCheck()) {
                contentView.visibility = View.VISIBLE
                // The name comes from the launching intent, not from the reply; the number below
                // comes from the reply.
                expressName.text = intent.getStringExtra("expressName")
                expressNo.text = logbean.resultdata!!.nu
                logisticsAdapter.resetNotify(logbean.resultdata!!.data)
            } else {
                closeLoadingDialog()
                showError(resultStr, logbean)
            }
        }, true)

    }

    /**
     *   物流列表
     */
    inner class LogisticsAdapter(mContext: Context) : BaseRecyclerAdapter<LogisticsBean.LogisticsItem>(mContext) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_mall_logistics, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            // The base adapter's binding runs first; the line hiding below depends only on
            // position.
            super.onBindViewHolder(holder, position)

            // The first row hides its upper connector line so the timeline starts at that row's
            // marker.
            if (position == 0) {
                holder.itemView.iv_line_1.visibility = View.GONE
            }

            // The last row hides its lower connector line. With a single item, both lines are
            // hidden.
            if (position == itemCount - 1) {
                holder.itemView.iv_line_2.visibility = View.GONE
            }
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: LogisticsBean.LogisticsItem) {
            super.onBindViewHolder(holder, bean)
            // Each row shows an entry's text and its time.
            holder.itemView.mall_log_tv.text = bean.context
            holder.itemView.time.text = bean.time
        }
    }

}
