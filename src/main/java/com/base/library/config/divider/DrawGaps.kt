package com.base.library.config.divider

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Paints the offsets around each child (its gaps and borders) and leaves the child's own area
 * alone, so rows without a background keep theirs.
 */
internal fun RecyclerView.ItemDecoration.drawGaps(c: Canvas, parent: RecyclerView, state: RecyclerView.State, paint: Paint,
                                                  each: (child: View, offset: Rect) -> Unit = { _, _ -> }) {
    val offset = Rect()
    for (i in 0 until parent.childCount) {
        val child = parent.getChildAt(i)
        getItemOffsets(offset, child, parent, state)
        val l = child.left.toFloat()
        val t = child.top.toFloat()
        val r = child.right.toFloat()
        val b = child.bottom.toFloat()
        c.drawRect(l - offset.left, t - offset.top, l, b + offset.bottom, paint)
        c.drawRect(r, t - offset.top, r + offset.right, b + offset.bottom, paint)
        c.drawRect(l, t - offset.top, r, t, paint)
        c.drawRect(l, b, r, b + offset.bottom, paint)
        each(child, offset)
    }
}
