/*
 * Shows a grid of OssImage entries with an add tile after the last one, up to max tiles in total.
 * getItemViewType marks the slot at index datas.size as the add tile. onCreateViewHolder gives
 * every holder the add-tile look and add click, and the OssImage bind step restyles image rows.
 * Both the add callback and the preview receive the imagePath values, not the OssImage objects.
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
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.mall.ui.PreviewUI

class GalleryOssAddAdapter (
    context: Context,
    val max:Int = 9,
    @DrawableRes val addIcon:Int = R.mipmap.mall_gallery_add,
    val addClick:(ArrayList<String>)->Unit) : BaseRecyclerAdapter<OssImage>(context) {
    @JvmName("maxCount") fun getMax() = max
    override fun getItemCount(): Int {
        // For example, 2 images with max 9 give 3 slots, while 9 images give 9 slots and no add
        // tile.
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
        view.setOnClickListener {
            // The list is rebuilt from imagePath on each click, so it matches the current data.
            // When datas is null the callback gets an empty list.
            addClick.invoke(ArrayList<String>().apply {
                datas?.forEach {
                    this.add(it.imagePath)
                }
            })
        }
        return RecyclerHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
        // The add tile keeps its creation-time setup, so the base binding is skipped for it.
        if (getItemViewType(position) == 1){
            return
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: OssImage) {
        holder.itemView.findViewById<ImageView>(R.id.btnDel).visibility = View.VISIBLE
        GlideUtil.loadRound(mContext,bean.imagePath,holder.itemView.findViewById(R.id.ivImage),5f)
        holder.itemView.findViewById<ImageView>(R.id.btnDel).setMultipleClick {
            // The position is read when tapped, so it stays correct after earlier deletions shift
            // rows.
            removeAnim(holder.adapterPosition)
        }
        holder.itemView.setOnClickListener {
            // The paths keep the order of datas, so adapterPosition points the preview at the
            // tapped image.
            PreviewUI.start(mContext,ArrayList<String>().apply {
                datas?.forEach {
                    this.add(it.imagePath)
                }
            },holder.adapterPosition)
        }
    }
}
