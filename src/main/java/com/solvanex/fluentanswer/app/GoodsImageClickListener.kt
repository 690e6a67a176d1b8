/*
 * On click, opens PreviewUI with the adapter's whole image list and the holder's position. The
 * position is read at click time, so it follows any item moves made since binding.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.solvanex.fluentanswer.mall.ui.PreviewUI

class GoodsImageClickListener(private val adapter: BaseRecyclerAdapter<String>,private val holder: RecyclerHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        PreviewUI.start(adapter.mContext,adapter.datas!!,holder.adapterPosition)
    }
}
