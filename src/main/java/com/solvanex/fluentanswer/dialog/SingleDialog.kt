/*
 * Shows a titled list of items of any type as a centred, near-full-width dialog and reports the
 * tapped item back through make. The constructor builds the window and list, while setData fills
 * the title and rows, so setData has to run before the dialog is shown. The inner adapter shares
 * singleSelect with the dialog. A tap stores the item there, calls make, redraws the rows so the
 * highlight follows it, and closes the dialog.
 */
package com.solvanex.fluentanswer.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.utils.DisplayUtil
import com.solvanex.fluentanswer.R
import kotlinx.android.synthetic.main.dialog_single.*

class SingleDialog<T>(context: Activity,val make:(T)->Unit) : Dialog(context, R.style.dialogBase) {



    // Rows whose items implement this show getFilterText(); any other item is shown by its
    // toString().
    interface SingleFilter{
        fun getFilterText():String
    }
    private val adapter:StringAdapter
    // Kept after dismiss, so reopening the same dialog highlights the last choice; null means no
    // row is highlighted.
    var singleSelect: T?=null
    init {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_single, null)
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //获得dialog的window窗口
        val margin = DisplayUtil.dp2px(30f)
        // 30dp of padding on each side of the decor view, combined with the MATCH_PARENT width
        // below, leaves a gap on both sides of the screen.
        this.window?.decorView?.setPadding(margin,0,margin, 0)
        //设置dialog在屏幕居中
        val lp = this.window?.attributes
        lp?.let {
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.gravity = Gravity.CENTER
            this.window!!.attributes = lp
        }
        this.setCanceledOnTouchOutside(true)
        // The synthetic recyclerView and tvTitle references below resolve against this content, so
        // they only work after this call.
        this.setContentView(view)

        // setMaxHeight receives 500dp converted to pixels.
        recyclerView.setMaxHeight(DisplayUtil.dp2px(500f))
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(LinearDecoration(context).setDivider(DisplayUtil.dp2px(0.5f)).setColor(R.color.divider))
        adapter = StringAdapter(context)
        recyclerView.adapter = adapter

    }

    @SuppressLint("SetTextI18n")
    fun setData(title:String,data:MutableList<T>?=null){
        tvTitle.text=title
        // A null data list is passed on to the adapter as-is.
        adapter.resetNotify(data)
    }

    fun setVisibleOrHide(isHide:Boolean){
        // GONE rather than INVISIBLE, so the list moves up into the title's space.
        tvTitle.visibility= if (isHide) View.GONE else View.VISIBLE
    }




    @SuppressLint("SetTextI18n")
    inner class StringAdapter(context: Context) :BaseRecyclerAdapter<T>(context){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_single, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: T) {
            // Compared with equals, so an equal item in a new list is still highlighted.
            holder.itemView.isSelected=bean==singleSelect
            holder.setText(R.id.tvValue,if (bean is SingleFilter) bean.getFilterText() else bean.toString())
            holder.itemView.setOnClickListener {
                singleSelect=bean
                make(bean)
                // The full refresh clears the highlight from the old row and sets it on the new
                // one.
                notifyDataSetChanged()
                this@SingleDialog.dismiss()
            }
        }

    }


}
