/*
 * Shows a bottom sheet offering two kinds of goods release: one opens CommodityReleaseResUi and
 * the other CommodityReleaseUi, each passing the host BaseUI and then closing the sheet. The
 * window gets the same full-width, bottom-gravity setup as KeyBoardDialog, but a touch outside
 * closes it. GoodsReleaseEvent is an empty class with no members.
 */
package com.solvanex.fluentanswer.mall.dialog

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.base.library.setMultipleClick
import com.base.library.ui.BaseUI
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseResUi
import com.solvanex.fluentanswer.mall.ui.CommodityReleaseUi

/**
 * 商品发布弹窗
 */
class MallReleaseDialog(val context: BaseUI) : Dialog(context, R.style.dialog_bottom) {
    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_mall_release, null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.setPadding(0, 0, 0, 0)
        window?.attributes?.apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
            window!!.attributes = this
        }
        setCanceledOnTouchOutside(true)
        setContentView(inflate)

        // These lookups go through the Dialog, so they must stay after setContentView; called
        // earlier, they would find no view to attach listeners to.
        findViewById<ImageView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        //资源商品发布
        findViewById<TextView>(R.id.mall_release_iv1).setMultipleClick {
            // Opens the resource release screen, then closes this dialog.
            CommodityReleaseResUi.start(context)
            dismiss()
        }

        //普通商品发布
        findViewById<TextView>(R.id.mall_release_iv2).setMultipleClick {
            CommodityReleaseUi.start(context)
            dismiss()
        }
    }

    /**
     * 商品发布事件
     */
    class GoodsReleaseEvent{

    }
}
