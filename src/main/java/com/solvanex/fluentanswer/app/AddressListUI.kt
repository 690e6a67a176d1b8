/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list that loads ten per page
 * from the server, and lets the user create, edit, delete or pick one. onCreate connects the
 * list's load callback to loadAddress, which replaces the rows on a refresh or appends them for
 * later pages. Creating and editing go through AddressEditUI for a result, and an OK result
 * reloads page one, as does a successful delete. Tapping a row posts the carried AddressEvent on
 * the default EventBus and closes the screen, but only when an event was passed in.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.base.library.getError
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.AddressBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.bean.Address
import com.solvanex.fluentanswer.mall.event.AddressEvent
import com.shihang.pulltorefresh.PullRecyclerView
import kotlinx.android.synthetic.main.ui_app_address_list.*
import org.greenrobot.eventbus.EventBus

class AddressListUI : WhiteActionBarUI() {

    /**
     * Request code sent to AddressEditUI for both create and edit; onActivityResult reloads only
     * when the returned code matches it and the result is OK.
     */
    val editRequestCode = 1

    private lateinit var adapter: AddressAdapter

    /**
     * Set from the intent extra in onCreate; when it is non-null, a row tap fills in its address
     * and posts it.
     */
    var event:AddressEvent? = null


    companion object {
        /**
         * event为null时点击地址不回传选择结果
         */
        fun start(context: Context, event: AddressEvent? = null) {
            context.startActivity(Intent(context, AddressListUI::class.java).apply {
                // Read back in onCreate with getSerializableExtra under the same "Event" key.
                putExtra("Event", event)
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast is nullable, so a screen opened without an event keeps event null.
        event = intent.getSerializableExtra("Event") as AddressEvent?

        setContentView(R.layout.ui_app_address_list)

        titleHelper.run {
            showRightImage(false)
            showBack(true)
            showTitle(true, "地址管理")
            showRightText(true, "新建")
            tvRight?.setTextColor(Color.parseColor("#0bbe60"))
            tvRight?.setOnClickListener {
                // No id is passed, so the edit screen opens to create a new address.
                AddressEditUI.start(this@AddressListUI, editRequestCode)
            }
        }
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)


        adapter = AddressAdapter(this, addressCallback)
        pullView.adapter = adapter
        pullView.setPullEnable(pullLoading = true, pullScroll = true)
        // The page number the list asks for goes straight to loadAddress.
        pullView.pullListener = object : PullRecyclerView.PullListener {
            override fun onLoadData(isRefresh: Boolean, page: Int) {
                loadAddress(isRefresh, page)
            }
        }
        // Starts the first load as a refresh once the screen is built.
        pullView.pullRefreshing(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == editRequestCode && resultCode == Activity.RESULT_OK) {
            pullView.pullRefreshing(true)
        }
    }

    private val addressCallback = object : OnAddressCallback {
        override fun edit(address: Address) {
            AddressEditUI.start(this@AddressListUI, editRequestCode, address.id)
        }

        override fun delete(position: Int, address: Address) {
            // The id and the token are required: if either is null, a NullPointerException is
            // thrown before any request is made.
            val url: String = HttpConfig.createUrl("http://www.app.example:8090/wenda/api/appAddr/delete", HashMap<String, Any>().apply {
                put("id", address.id ?: throw NullPointerException())
                put("token", MyApplication.loginData?.token ?: throw NullPointerException())
            })

            // On success the whole list reloads from page one instead of removing only the deleted
            // row.
            dialogJsonHttp(true, url, JsonObject(), { isSuccess, content ->
                val bean = JsonUtil.getBean(content, BaseBean::class.java)
                if (isSuccess && bean != null && bean.httpCheck()) {
                    showToast(bean.getMessage())
                    pullView.pullRefreshing(true)
                } else {
                    // On failure the loading dialog is closed, then the error is shown from the
                    // raw content and the parsed bean, which may be null.
                    closeLoadingDialog()
                    showError(content, bean)
                }
            }, true)

        }

        override fun click(address: Address) {
            if (event!= null) {
                // Marks the address as picked by the user before it goes out on the event to its
                // subscribers.
                address.userSelect = true
                event!!.address = address
                EventBus.getDefault().post(event)
                this@AddressListUI.finish()
            }
        }

    }

    private fun loadAddress(isRefresh: Boolean, page: Int = 1) {
        val params = HashMap<String, Any>().apply {
            // Paging values are sent as strings with a fixed page size of 10; for example, page 3
            // asks for records 21 to 30.
            put("pageNo", page.toString())
            put("pageSize", 10.toString())
            put("token", MyApplication.loginData?.token ?: throw NullPointerException())
        }
        jsonHttp(HttpConfig.createUrl("http://www.app.example:8090/wenda/api/appAddr/myList", params), null, { isSuccess, content ->
            val bean = JsonUtil.getBean(content, AddressBean::class.java)
            // A reply counts only if the request succeeded, the body parsed, the bean's own check
            // passed and result is present.
            if (isSuccess && bean != null && bean.httpCheck() && bean.result != null) {
                // Tells the list whether another page exists, so it knows whether to allow loading
                // more.
                pullView.loadFinish(isRefresh, bean.result!!.hasNext())
                if (isRefresh) {
                    adapter.resetNotify(bean.result!!.records)
                } else {
                    adapter.addNotify(bean.result!!.records)
                }
            } else {
                val msg = getError(content, bean)
                // A failed load still ends the list's loading state, but the toast appears only on
                // a refresh, so a failed load-more shows no message.
                pullView.loadError(isRefresh)
                if (isRefresh) {
                    showToast(msg)
                }
            }
        })
    }


    inner class AddressAdapter(mContext: Context, val callback: OnAddressCallback) : BaseRecyclerAdapter<Address>(mContext) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app_address, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Address) {
            // A value of "1" marks the default address: its text gets three full-width spaces in
            // front and tvReward is shown. Other rows hide tvReward and show plain text, so a
            // recycled holder keeps no state from an earlier row.
            if (bean.hadDefault == "1") {
                holder.itemView.findViewById<TextView>(R.id.tvAddress).text = "\u3000\u3000\u3000${bean.province}${bean.city}${bean.area}${bean.addr}"
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tvAddress).text = "${bean.province}${bean.city}${bean.area}${bean.addr}"
                holder.itemView.findViewById<TextView>(R.id.tvReward).visibility = View.GONE

            }

            holder.itemView.findViewById<TextView>(R.id.tvConsignee).text = bean.consignee
            holder.itemView.findViewById<TextView>(R.id.tvPhone).text = bean.phone
            holder.itemView.findViewById<ImageView>(R.id.btnEdit).setOnClickListener {
                callback.edit(bean)
            }
            holder.itemView.findViewById<ImageView>(R.id.btnDelete).setOnClickListener {
                // adapterPosition is read when the button is clicked, not when the row is bound,
                // so it gives the row's current place.
                callback.delete(holder.adapterPosition, bean)
            }
            holder.itemView.setOnClickListener {
                callback.click(bean)
            }
        }

        /**
         * Removes the row from the data, then tells the list about the removal and rebinds the
         * rows from that position onward.
         */
        fun removeNotify(position: Int) {
            datas?.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, itemCount)
        }
    }

    /**
     * Row actions that the adapter forwards to the activity, which handles them in
     * addressCallback.
     */
    interface OnAddressCallback {
        fun edit(address: Address)
        fun delete(position: Int, address: Address)
        fun click(address: Address)
    }
}
