package com.solvanex.fluentanswer.app

import android.view.View
import com.base.library.adapter.RecyclerHolder
import com.solvanex.fluentanswer.mall.ui.PreviewUI

class GoodsImageClickListener(private val adapter: AnswerDetailsUI.GoodsImageListAdapter,private val holder: RecyclerHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The position is read when clicked, not when bound, and datas must be non-null.
        PreviewUI.start(adapter.mContext,adapter.datas!!,holder.adapterPosition)
    }
}
