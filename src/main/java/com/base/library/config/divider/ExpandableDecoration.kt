/*
 * Spaces and colours rows of a RecyclerView whose adapter is an ExpandableAdapter, used directly
 * or inside a SwipeAdapterWrapper. getItemOffsets maps the row's position into the origin adapter
 * by dropping the wrapper's header and footer rows. Group rows then get a top gap. Child rows get
 * grid spacing when there are two or more spans, and list spacing otherwise. onDraw recomputes
 * each visible row's offsets and fills the widened rectangle with groupPaint for group rows and
 * mPaint for child rows. Both paints start transparent, and the chained setters return the
 * decoration itself.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.ExpandableAdapter
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper

class ExpandableDecoration(val context: Context) : RecyclerView.ItemDecoration() {
    /**
     * Fills child rows, groupPaint fills group rows; each covers the row plus its offsets.
     */
    internal val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    internal val groupPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Never drawn; its sides are used as offset values for the first and last rows and the outer
     * columns.
     */
    internal val borderRect = Rect()
    //分割线动态颜色
    fun setColor(@ColorRes color: Int) = apply { mPaint.color = ContextCompat.getColor(context, color) }

    //分割线动态颜色
    fun setGroupDividerColor(@ColorRes color: Int) = apply { groupPaint.color = ContextCompat.getColor(context, color) }

    //初始化绘制区域的边框
    fun setBorder(borderSize: Int) = setBorder(borderSize, borderSize, borderSize, borderSize)
    fun setBorder(borderLeft: Int, borderTop: Int, borderRight: Int, borderBottom: Int) = apply { borderRect.set(borderLeft, borderTop, borderRight, borderBottom) }

    //每一格的间距
    private var horizontalSpace = 0
    private var verticalSpace = 0
    /**
     * horizontalSpace is split between grid columns; verticalSpace goes below each child row that
     * is not a group's last.
     */
    fun setDivider(horizontalSpace: Int, verticalSpace: Int) = apply {
        this.horizontalSpace = horizontalSpace
        this.verticalSpace = verticalSpace
    }

    fun setDivider(dividerSize: Int) = apply {
        this.horizontalSpace = dividerSize
        this.verticalSpace = dividerSize
    }

    //组之间竖直间距
    private var groupDivider: Int = 0//组之间的间隙大小
    /**
     * Used as the top offset of group rows.
     */
    fun setGroupDivider(groupDivider: Int) = apply { this.groupDivider = groupDivider }

    /**
     * Read only by setLinearOffset, where a group's last child gets borderRect.bottom plus
     * verticalSpace instead of borderRect.bottom alone.
     */
    internal var footerEnable: Boolean = false
    /**
     * 在每组最后一个子项下方再加上间距
     */
    fun footerLine(footerEnable: Boolean) = apply { this.footerEnable = footerEnable }

    /**
     * Without it, the group at origin position 0 gets no top gap.
     */
    internal var groupFirstEnable: Boolean = false
    /**
     * 第一个分组上方也留出组间距
     */
    fun groupFirstLine(groupFirstEnable: Boolean) = apply { this.groupFirstEnable = groupFirstEnable }

    init {
        mPaint.color = Color.TRANSPARENT
        mPaint.style = Paint.Style.FILL
        groupPaint.color = Color.TRANSPARENT
        groupPaint.style = Paint.Style.FILL
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            var adapter: ExpandableAdapter<*>
            val child = parent.getChildAt(i)
            // Rows outside the wrapper's header and footer range are skipped; the others are
            // shifted by the header count, e.g. with 2 headers, position 5 becomes origin position
            // 3.
            val adapterPosition = when (val a = parent.adapter) {
                is SwipeAdapterWrapper -> {
                    when (val p = parent.getChildAdapterPosition(child)) {
                        in a.headerItemCount until a.itemCount - a.footerItemCount -> p - a.headerItemCount
                        else -> continue
                    }.apply { adapter = a.originAdapter as ExpandableAdapter<*> }
                }
                else -> {
                    adapter = parent.adapter as ExpandableAdapter<*>
                    parent.getChildAdapterPosition(child)
                }
            }
            // Calling getItemOffsets again makes the painted area match the space it reserved.
            val offset = Rect().apply { getItemOffsets(this, child, parent, state) }
            val left = child.left - offset.left
            val top = child.top - offset.top
            val right = child.right + offset.right
            val bottom = child.bottom + offset.bottom
            when (adapter.isGroupPosition(adapterPosition)) {
                true -> c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), groupPaint)
                else -> c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), mPaint)
            }
        }
    }

    private fun isFirstRow(childPosition: Int, spanCount: Int) = childPosition < spanCount
    /**
     * With spanCount 3, 7 children have a remainder of 1, so only position 6 is in the last row; 6
     * children have no remainder, so positions 3 to 5 are.
     */
    private fun isLastRow(childPosition: Int, spanCount: Int, childCount: Int): Boolean {
        val lastRowItemCount = childCount % spanCount
        return childPosition >= childCount - (if (lastRowItemCount == 0) spanCount else lastRowItemCount)
    }

    /**
     * Only a LinearLayoutManager, or its GridLayoutManager subclass, gets offsets; other managers
     * keep whatever super set.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val adapter = parent.adapter
        val adapterPosition = parent.getChildAdapterPosition(view)

        when (val manager = parent.layoutManager) {
            is LinearLayoutManager -> {
                val originAdapter: ExpandableAdapter<*>
                val originPosition = when (adapter) {
                    is ExpandableAdapter<*> -> {
                        originAdapter = adapter
                        adapterPosition
                    }
                    is SwipeAdapterWrapper -> {
                        if (adapter.originAdapter !is ExpandableAdapter<*>) {
                            throw RuntimeException("ExpandableDecoration需要ExpandableAdapter使用")
                        }
                        originAdapter = adapter.originAdapter as ExpandableAdapter<*>
                        // Header and footer rows return with the offsets left by super.
                        when (adapterPosition) {
                            in adapter.headerItemCount until adapter.itemCount - adapter.footerItemCount -> adapterPosition - adapter.headerItemCount
                            else -> return
                        }
                    }
                    else -> throw RuntimeException("ExpandableDecoration需要ExpandableAdapter使用")
                }
                when {
                    // Group rows set only top: groupDivider, or 0 for the first group unless
                    // groupFirstEnable is set.
                    originAdapter.isGroupPosition(originPosition) -> outRect.top = when {
                        originPosition == 0 && !groupFirstEnable -> 0
                        else -> groupDivider
                    }
                    else -> {
                        // child is the index inside its group and count is that group's size, so
                        // rows and columns restart in each group.
                        val group = originAdapter.getGroupPosition(originPosition)
                        val child = originAdapter.getChildPosition(originPosition)
                        val count = originAdapter.getChildCount(group)
                        when (manager) {
                            is GridLayoutManager -> {
                                when {
                                    manager.spanCount >= 2 -> {
                                        val spanCount = manager.spanCount
                                        // Each item gives up realWidth so columns stay equal: span
                                        // 3 and space 12 give realWidth 8; column 0 is 0/8, column
                                        // 1 is 4/4, column 2 is 8/0, so each gap is 12. Integer
                                        // division can drop remainders.
                                        val totalSpace = (spanCount - 1) * horizontalSpace
                                        val column = child % spanCount//第几列(以零开始)
                                        val realWidth = totalSpace / spanCount
                                        outRect.left = (horizontalSpace - realWidth) * column
                                        outRect.right = realWidth - outRect.left
                                        outRect.bottom = verticalSpace
                                        // Border values replace the top of the first row and the
                                        // bottom spacing of the last row.
                                        if (isFirstRow(child, spanCount)) outRect.top = borderRect.top
                                        if (isLastRow(child, spanCount, count)) outRect.bottom = borderRect.bottom
                                        // Left and right borders are added only when there are
                                        // exactly two columns.
                                        if (spanCount == 2) {
                                            if (column == 0) outRect.left += borderRect.left
                                            if (column == spanCount - 1) outRect.right += borderRect.right
                                        }
                                    }
                                    else -> setLinearOffset(outRect, child, count)
                                }
                            }
                            else -> setLinearOffset(outRect, child, count)
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts from the border on all sides. The first child and each middle child get verticalSpace
     * below. The last child keeps borderRect.bottom, or with footerEnable gets borderRect.bottom
     * plus verticalSpace. A group with a single child is both first and last, so without
     * footerEnable it gets verticalSpace.
     */
    private fun setLinearOffset(outRect: Rect, child: Int, count: Int) {
      outRect.set(borderRect)
        if (isFirstRow(child, 1)) outRect.bottom = verticalSpace
        if (isLastRow(child, 1, count)) {
            if (footerEnable) outRect.bottom = borderRect.bottom + verticalSpace
        } else outRect.bottom = verticalSpace
    }
}
