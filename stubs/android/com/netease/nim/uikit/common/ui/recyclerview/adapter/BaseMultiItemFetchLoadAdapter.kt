// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.common.ui.recyclerview.adapter): the message list's
// adapter type, handed to each MsgViewHolderBase.
package com.netease.nim.uikit.common.ui.recyclerview.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseMultiItemFetchLoadAdapter<T, K : RecyclerView.ViewHolder>(protected val data: List<T>) :
    RecyclerView.Adapter<K>() {
    override fun getItemCount() = data.size
}
