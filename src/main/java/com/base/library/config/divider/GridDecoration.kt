package com.base.library.config.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.utils.DisplayUtil

/**
 * Gaps for a grid: horizontal and vertical spaces between cells and a border around them, split
 * so every column keeps the same width. Under other layout managers (flexbox) each item gets the
 * spaces on its right and bottom. Gaps are transparent until a colour is set.
 */
class GridDecoration(val context: Context) : RecyclerView.ItemDecoration() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }
    private val borderRect = Rect()
    private var horizontalSpace = 0
    private var verticalSpace = 0

    //间距颜色，如"#d3d3d3"
    fun setColor(color: String) = apply { paint.color = Color.parseColor(color) }

    //每一格的间距(dp)
    fun setSize(horizontal: Float, vertical: Float) = setDivider(DisplayUtil.dp2px(horizontal), DisplayUtil.dp2px(vertical))

    //每一格的间距(px)
    fun setDivider(horizontalSpace: Int, verticalSpace: Int) = apply {
        this.horizontalSpace = horizontalSpace
        this.verticalSpace = verticalSpace
    }

    //四周的边框(px)
    fun setBorder(border: Int) = setBorder(border, border, border, border)
    fun setBorder(left: Int, top: Int, right: Int, bottom: Int) = apply { borderRect.set(left, top, right, bottom) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val manager = parent.layoutManager
        if (position == RecyclerView.NO_POSITION) return outRect.setEmpty()
        if (manager !is GridLayoutManager) return outRect.set(0, 0, horizontalSpace, verticalSpace)
        val spanCount = manager.spanCount
        val lookup = manager.spanSizeLookup
        val column = lookup.getSpanIndex(position, spanCount)
        val lastColumn = column + lookup.getSpanSize(position) - 1
        // Each column gives up the same width: with span 3, space 30 and no border each gives up
        // 20, as (0,20), (10,10), (20,0).
        val cellSpace = (borderRect.left + borderRect.right + (spanCount - 1) * horizontalSpace) / spanCount
        outRect.left = borderRect.left + column * (horizontalSpace - cellSpace)
        outRect.right = cellSpace - borderRect.left - lastColumn * (horizontalSpace - cellSpace)
        val row = lookup.getSpanGroupIndex(position, spanCount)
        outRect.top = if (row == 0) borderRect.top else 0
        outRect.bottom = if (row == lookup.getSpanGroupIndex(state.itemCount - 1, spanCount)) borderRect.bottom else verticalSpace
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) = drawGaps(c, parent, state, paint)
}
