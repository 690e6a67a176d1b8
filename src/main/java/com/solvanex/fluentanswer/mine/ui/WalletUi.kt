/*
 * Shows a wallet screen with a balance fetched once at creation and a paged list of payment
 * records in a pull-to-refresh recycler. onCreate styles the title bar, sets up the list with an
 * empty view and a pull listener that sends every refresh or load-more to loadMyPayList, then
 * starts a refresh and calls loadBalance. Both loaders send the logged-in token to a server
 * endpoint through jsonHttp, parse the JSON into a bean, and either fill views or report the
 * error. The lateinit adapter must be assigned in onCreate before any list response arrives.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.DisplayUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.MyPayListBean
import com.solvanex.fluentanswer.bean.WalletBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_mall_wallet.*

class WalletUi : WhiteActionBarUI() {

    companion object {
        /**
         * orderId defaults to null and is passed along as the "OrderId" extra.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, WalletUi::class.java)
            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_wallet)
        setDayStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_white)
        titleHelper.showTitle(true, "钱包")
        titleHelper.setActionBarLine(false)
        titleHelper.fullBar?.setBackgroundColor(Color.parseColor("#0bbe60"))
        titleHelper.tvTitle?.setTextColor(ContextCompat.getColor(this, R.color.c_ffffff))
        val linearLayoutManager =
          androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false)
        pullView.swipeRecyclerView.layoutManager = linearLayoutManager
        // Rows are spaced 18dp apart, converted to pixels with dp2px, and an 8dp value goes into
        // the border.
        pullView.swipeRecyclerView.addItemDecoration(
          LinearDecoration(this)
            .setDivider(DisplayUtil.dp2px(18f))
            .setBorder(0,DisplayUtil.dp2px(8f),0,0)
        )
        val emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, pullView, false)
        // Assigned before the first refresh below, because the list callback reads this lateinit
        // field and would throw if it were still unset.
        adapter = PayListAdapter(this)
        pullView.setAdapter(adapter, emptyView)
        // The pull view supplies isRefresh and the page number, so this class keeps no paging
        // state of its own.
        pullView.setPullListener(object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadMyPayList(isRefresh, page)
            }
        })
        pullView.setPullEnable(true, true)
        // Triggers the first refresh, which reaches loadMyPayList through the listener above.
        pullView.pullRefreshing(true)
        loadBalance()
    }

    // Loads the balance and wires the withdraw button to it
    private fun loadBalance() {
        val map = HashMap<String, Any>()
        // With no logged-in token this throws NullPointerException before any request is sent.
        map["token"] = MyApplication.loginData?.token ?: throw NullPointerException()
        jsonHttp(
          HttpConfig.createUrl("http://www.wallet-server.example:8090/wenda/api/appOrders/myBalance", map), null,
          { isSuccess, json ->
              val walletBean =
                JsonUtil.getBean(json, WalletBean::class.java)
              // The withdraw button gets its click handler only after a successful response, and
              // the handler passes on this bean's actualAmt string unchanged.
              if (isSuccess && walletBean != null && walletBean.httpCheck()) {
                  findViewById<TextView>(R.id.tv_wallet).text = walletBean.result?.actualAmt
                  findViewById<TextView>(R.id.mall_tv_ti).apply {
                      setOnClickListener(object : View.OnClickListener {
                          override fun onClick(v: View?) {
                              CashUi.start(this@WalletUi,walletBean.result?.actualAmt)
                          }
                      })
                  }
              } else {
                  // On failure the loading dialog is closed and showError reports the raw JSON
                  // together with the parsed bean.
                  closeLoadingDialog()
                  showError(json, walletBean)
              }
          })
    }
    private fun loadMyPayList(isRefresh: Boolean, page: Int=1) {
        val map = HashMap<String, Any>()
        map["token"] = MyApplication.loginData?.token ?: throw NullPointerException()
        // Paging goes to the server as strings, page numbers as given and 10 records per page.
        map["pageNo"] = page.toString()
        map["pageSize"] = "10"
        jsonHttp(
          HttpConfig.createUrl("http://www.wallet-server.example:8090/wenda/api/appOrders/myPayList", map), null,
          { isSuccess, json ->
              val payListBean =
                JsonUtil.getBean(json, MyPayListBean::class.java)
              // result is checked for null here, so the later hasNext and records reads depend
              // only on what the parsed result holds.
              if (isSuccess && payListBean != null && payListBean.httpCheck() && payListBean.result != null) {
                  // hasNext tells the pull view whether load-more can fetch another page.
                  pullView.loadFinish(
                    isRefresh, payListBean.result?.hasNext() ?: throw NullPointerException()
                  )
                  // A refresh replaces all rows, while a load-more appends the new page to the
                  // existing ones.
                  if (isRefresh) {
                      adapter?.resetNotify(payListBean.result?.records ?: throw NullPointerException())
                  } else {
                      adapter?.addNotify(payListBean.result?.records ?: throw NullPointerException())
                  }
              } else {
                  val errorInfo = getError(json, payListBean)
                  pullView.loadError(isRefresh)
                  // Only a failed refresh shows a toast; a failed load-more is reported only
                  // through loadError.
                  if (isRefresh)
                      showToast(errorInfo)
              }
          })
    }
    private lateinit var adapter: PayListAdapter

    inner class PayListAdapter(
      context: Context,
    ) :
      BaseRecyclerAdapter<MyPayListBean.PayList>(context) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
              LayoutInflater.from(mContext).inflate(R.layout.item_mall_wallet, parent, false)
            )
        }

        /**
         * After the base binding, three bean fields are written as-is into the row's text views:
         * pay type text, success date and text.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: MyPayListBean.PayList) {
            super.onBindViewHolder(holder, bean)
            holder.itemView.findViewById<TextView>(R.id.mall_wallet_tv).text = bean.payType_dictText
            holder.itemView.findViewById<TextView>(R.id.mall_wallet_date).text = bean.successDate
            holder.itemView.findViewById<TextView>(R.id.mall_wallet_tv2).text = bean.text
        }
    }
}
