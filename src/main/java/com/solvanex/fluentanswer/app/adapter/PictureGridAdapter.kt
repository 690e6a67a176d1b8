/*
 * Grid adapter that inflates item_question_picture_grid for every item and loads each string into
 * ivPicture as a rounded image.
 */
package com.solvanex.fluentanswer.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.GlideUtil
import com.solvanex.fluentanswer.R

class PictureGridAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        val inflate = LayoutInflater.from(mContext)
            .inflate(R.layout.item_question_picture_grid, parent, false)

        return RecyclerHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
        // Runs the base class binding first, then loads the picture with a corner radius of 5.
        super.onBindViewHolder(holder, bean)
        GlideUtil.loadRound(
            mContext,
            bean,
            holder.itemView.findViewById<ImageView>(R.id.ivPicture),
            5f
        )
        holder.itemView.setOnClickListener {

        }
    }
}
