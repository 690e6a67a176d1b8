/*
 * Shows a full-width dialog pinned to the bottom of the screen, with a four-column grid of share
 * targets. Tapping a target passes its `SHARE_MEDIA` to the caller's `onClick` and then closes the
 * dialog. `show` does not display the dialog straight away. It first asks the hosting `BaseUI` for
 * phone-state and storage permissions, and the dialog appears only from `onGranted`.
 */
package com.umeng.library

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.content.Context
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.R
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.permission.PermissionHandler
import com.base.library.ui.BaseUI
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareDialog(val context: BaseUI,//选择分享方式后的回调
                  val onClick: (type: SHARE_MEDIA) -> Unit)
    : Dialog(context, R.style.dialog_bottom) {

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_share, null)

        // Android requires window features to be requested before `setContentView`; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = DisplayMetrics()
        context.windowManager.defaultDisplay.getMetrics(metrics)
        // The minimum width is set to the screen's pixel width, so the bottom sheet spans the
        // whole display.
        dialogView.minimumWidth = metrics.widthPixels
        val params = window!!.attributes
        params.gravity = Gravity.BOTTOM
        // Re-applies the edited attributes so the `BOTTOM` gravity takes effect.
        onWindowAttributesChanged(params)
        setCanceledOnTouchOutside(true)
        setContentView(dialogView)
        // Four columns match the four share types below, so they fit in a single row.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 4)

        //分享类型列表
        val types = ArrayList<ShareType>()
        // The order of the `add` calls is the order in the grid, left to right.
        types.add(ShareType("朋友圈", R.mipmap.share_friend, SHARE_MEDIA.WEIXIN_CIRCLE))
        types.add(ShareType("微信", R.mipmap.share_wechat, SHARE_MEDIA.WEIXIN))
        types.add(ShareType("QQ", R.mipmap.share_qq, SHARE_MEDIA.QQ))
        types.add(ShareType("QQ空间", R.mipmap.share_qzone, SHARE_MEDIA.QZONE))

        //分享方式列表
        findViewById<RecyclerView>(R.id.recyclerView).adapter = ShareAdapter(context, types, onClick)

        //返回按钮
        findViewById<TextView>(R.id.btnCancel).setOnClickListener { cancel() }
    }

    override fun show() {
        val permissions = arrayOf(READ_PHONE_STATE, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        context.requestPermission(permissions, object : PermissionHandler() {
            //必须分享的信息，请求失败则不允许分享
            override fun onGranted() {
                // Calls `Dialog.show` directly, because calling this class's `show` would request
                // permissions again.
                super@ShareDialog.show()
            }
        })
    }


    /**
     * 分享方式适配器
     */
    inner class ShareAdapter(context: Context, beans: MutableList<ShareType>,
                             val onClick: (type: SHARE_MEDIA) -> Unit) : BaseRecyclerAdapter<ShareType>(context, beans) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // `attachToRoot` is false because `RecyclerView` attaches the item view itself.
            return RecyclerHolder(LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: ShareType) {
            holder.setImageRes(R.id.ivIcon, bean.icon)  //图标
            holder.setText(R.id.tvName, bean.name)      //名字
            // The listener is replaced on every bind, so a recycled view always reports the type
            // of its current bean.
            holder.itemView.setOnClickListener {        //点击事件
                onClick(bean.type)
                // `ShareAdapter` is an inner class, so this closes the enclosing dialog, and only
                // after the caller's callback has returned.
                dismiss()    //关闭窗口
            }
        }
    }

    /**
     * 分享方式
     */
    class ShareType(val name: String, val icon: Int, val type: SHARE_MEDIA)

}
