package com.solvanex.fluentanswer.app

import android.view.View
import com.base.library.adapter.RecyclerHolder
import com.solvanex.fluentanswer.mall.ui.PreviewUI

/**
 * Opens the preview at the tapped image's position within the adapter's whole image list.
 */
class GoodsImageClickListener(private val adapter: MyQuestionDetailsUIXiu.GoodsImageListAdapter,
                              private val holder: RecyclerHolder) : View.OnClickListener{
    override fun onClick(v: View) {
        // adapterPosition is read at click time, so it tracks the row's current place; the !!
        // throws if the adapter holds no list.
        PreviewUI.start(adapter.mContext,adapter.getDatas()!!,holder.adapterPosition)
    }
}
