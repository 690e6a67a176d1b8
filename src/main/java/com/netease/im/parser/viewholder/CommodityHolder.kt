/*
 * Draws a commodity custom message in the UIKit message list. inflateContentView looks up the
 * views in im_holder_commodity, then bindContentView fills them from the message's
 * CommodityAttachment and opens the goods detail screen on tap. The views are lateinit, so
 * bindContentView depends on inflateContentView having run first.
 */
package com.netease.im.parser.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.ui.GoodsDetailsUI
import com.netease.im.parser.attachment.CommodityAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter

/**
 * 商品自定义消息样式
 *
 */
class CommodityHolder(adapter: BaseMultiItemFetchLoadAdapter<*, *>) : MsgViewHolderBase(adapter) {

    private lateinit var ivIcon: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvPrice: TextView
    private lateinit var commodityLayout: View

    override fun inflateContentView() {
        ivIcon = findViewById(R.id.ivIcon)
        tvTitle = findViewById(R.id.tvTitle)
        tvPrice = findViewById(R.id.tvPrice)
        commodityLayout = findViewById(R.id.commodityLayout)
    }

    override fun bindContentView() {
        // The cast relies on SessionHelper binding this holder to CommodityAttachment.
        val attachment = message.attachment as CommodityAttachment
        GlideUtil.load(context, "" + attachment.icon, ivIcon)
        tvTitle.text = attachment.name
        tvPrice.text = "¥" + attachment.price
        // The listener captures this binding's attachment, so a reused holder opens the ID of the
        // message it last bound.
        commodityLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                GoodsDetailsUI.start(context, attachment.id)
            }

        })
    }
    override fun getContentResId(): Int {
        return R.layout.im_holder_commodity
    }

    //屏蔽布局的长按事件
    override fun onItemLongClick(): Boolean {
        return true
    }
}
