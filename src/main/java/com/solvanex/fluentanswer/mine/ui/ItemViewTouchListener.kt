/*
 * Passes every touch on the attached view to the row's item view and returns whether that view
 * consumed it.
 */
package com.solvanex.fluentanswer.mine.ui

import android.view.MotionEvent
import android.view.View
import com.base.library.adapter.RecyclerHolder

class ItemViewTouchListener(private val holder: RecyclerHolder):View.OnTouchListener{
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return holder.itemView.onTouchEvent(event)
    }
}
