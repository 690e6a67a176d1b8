/*
 * Shows a grid of image paths with an add tile after the last one, up to max tiles in total.
 * onCreateViewHolder sets up every holder as an add tile. The String bind step then turns image
 * rows into thumbnails with delete and preview clicks.
 */
package com.solvanex.fluentanswer.mall.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.setMultipleClick
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.mall.ui.PreviewUI

class GalleryAddAdapter(
    context:Context,
    val max:Int = 9, @DrawableRes val addIcon:Int = R.mipmap.mall_gallery_add, val addClick:(ArrayList<String>?)->Unit) : BaseRecyclerAdapter<String>(context) {
    /**
     * The val max already compiles to a JVM getter named getMax, so this function is renamed on
     * the JVM to avoid a signature clash.
     */
    @JvmName("maxCount") fun getMax() = max
    override fun getItemCount(): Int {
        // One extra slot for the add tile, clipped at max. For example, 3 paths give 4 items, but
        // 9 paths with max 9 give 9, so the add tile is hidden.
        return Math.min(super.getItemCount() + 1,max)
    }

    override fun getItemViewType(position: Int): Int {
    // The slot after the last image is the add button
    return if (position == (datas?.size ?: 0)) 1 else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val view =
            LayoutInflater.from(mContext).inflate(R.layout.item_fa_gallery, parent, false)
        view.findViewById<ImageView>(R.id.ivImage).setImageResource(addIcon)
        view.findViewById<ImageView>(R.id.btnDel).visibility = View.GONE
        // Every new holder gets this listener, and the bind step replaces it on image rows.
        view.setOnClickListener { addClick(datas as ArrayList<String>?) }
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        if (getItemViewType(position) == 1){
            return
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        holder.itemView.findViewById<ImageView>(R.id.btnDel).visibility = View.VISIBLE
        GlideUtil.loadRound(mContext,bean,holder.itemView.findViewById(R.id.ivImage),5f)
        holder.itemView.findViewById<ImageView>(R.id.btnDel).setMultipleClick {
            // Reading adapterPosition at click time keeps the index correct after earlier
            // removals.
            removeAnim(holder.adapterPosition)
        }
        holder.itemView.setOnClickListener {
            PreviewUI.start(mContext,datas!!,holder.adapterPosition)
        }
    }
}
