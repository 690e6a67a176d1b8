// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.business.session.viewholder): the view of one message
// whose attachment class has a registered holder (NimUIKit.registerMsgItemViewHolder).
package com.netease.nim.uikit.business.session.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter
import com.netease.nimlib.sdk.msg.model.IMMessage

abstract class MsgViewHolderBase(protected val adapter: BaseMultiItemFetchLoadAdapter<*, *>) {
    protected lateinit var context: Context
    protected lateinit var message: IMMessage
    private lateinit var view: View

    protected abstract fun getContentResId(): Int

    protected abstract fun inflateContentView()

    protected abstract fun bindContentView()

    /** True when the holder handled the long press. */
    protected open fun onItemLongClick() = false

    protected fun <T : View> findViewById(id: Int): T = view.findViewById(id)

    internal fun create(parent: ViewGroup): View {
        context = parent.context
        view = LayoutInflater.from(context).inflate(getContentResId(), parent, false)
        view.setOnLongClickListener { onItemLongClick() }
        inflateContentView()
        return view
    }

    internal fun bind(message: IMMessage) {
        this.message = message
        bindContentView()
    }
}
