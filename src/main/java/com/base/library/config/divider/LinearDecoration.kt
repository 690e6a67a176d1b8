/*
 * Gives each row of a vertical list its offsets and paints them. getItemOffsets sets the side
 * borders, the top border on the first row only, and below each row either the divider or, on the
 * last row, the bottom border. onDraw fills all offsets with paint through drawGaps, then paints
 * an optional margin strip at the left of the gap below each row. Setters return this for
 * chaining.
 */
package com.base.library.config.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.DisplayUtil

/**
 * Gaps for a vertical list: the divider between rows, the border around the whole list. Gaps are
 * transparent until a colour is set.
 */
class LinearDecoration(val context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    /**
     * Paints only the left margin strip. It stays transparent unless the four-argument setDivider
     * sets it.
     */
    private val marginPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val borderRect = Rect()
    private var divider = 0
    private var margin = 0

    //分割线颜色
    fun setColor(@ColorRes color: Int) = apply { paint.color = ContextCompat.getColor(context, color) }

    //分割线高度(dp)
    fun setSize(size: Float) = setDivider(DisplayUtil.dp2px(size))

    //分割线高度(px)
    fun setDivider(divider: Int) = apply { this.divider = divider }

    //分割线左侧留出margin(px)，该段用bgColor填充
    fun setDivider(@ColorRes bgColor: Int, @ColorRes lineColor: Int, divider: Int, margin: Int) = setColor(lineColor).apply {
        // setColor(lineColor) has already run, so the whole gap takes the line colour and onDraw
        // paints bgColor over its left margin.
        marginPaint.color = ContextCompat.getColor(context, bgColor)
        this.divider = divider
        this.margin = margin
    }

    //列表四周的边框
    fun setBorder(border: Int) = setBorder(border, border, border, border)
    fun setBorder(left: Int, top: Int, right: Int, bottom: Int) = apply { borderRect.set(left, top, right, bottom) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return outRect.setEmpty()
        // With border 10 and divider 2 across three items, the offsets are (10,10,10,2),
        // (10,0,10,2) and (10,0,10,10). A single item gets both borders. The last row is judged by
        // state.itemCount, not by the visible children.
        outRect.set(borderRect.left, if (position == 0) borderRect.top else 0,
            borderRect.right, if (position == state.itemCount - 1) borderRect.bottom else divider)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The strip is drawn after the gaps so it covers the line's left end. It runs to
        // offset.bottom, so on the last row it also covers part of the bottom border.
        drawGaps(c, parent, state, paint) { child, offset ->
            if (margin > 0) c.drawRect(child.left.toFloat(), child.bottom.toFloat(), (child.left + margin).toFloat(),
                (child.bottom + offset.bottom).toFloat(), marginPaint)
        }
    }
}
