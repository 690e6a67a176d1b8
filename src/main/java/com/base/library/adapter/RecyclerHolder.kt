/*
 * Row holder whose setters look up a child view by id on every call and set its text or image. The
 * id must name a view of that type in the row.
 */
package com.base.library.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

class RecyclerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setText(@IdRes id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }

    fun setImageRes(@IdRes id: Int, @DrawableRes res: Int) {
        itemView.findViewById<ImageView>(id).setImageResource(res)
    }
}
