/*
 * setImagesData keeps at most nine items and adds or removes ImageView children to match. It hands
 * each child and its item to the adapter, then requests layout. onMeasure and onLayout then size
 * and place square cells, with the column count taken from the number of children. The adapter
 * must be set before setImagesData, or the cells stay blank.
 */
package com.solvanex.fluentanswer.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView

/**
 * Up to nine square images in a grid, as a group's avatar: one column for one image, two for up
 * to four, three for more. The rows are centred vertically.
 */
class NineGridImageView<T> : ViewGroup {
    private var adapter: NineGridImageViewAdapter<T>? = null
    private var gap = 0
    private var images: List<T> = emptyList()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setAdapter(adapter: NineGridImageViewAdapter<T>) {
        this.adapter = adapter
    }

    fun setGap(gap: Int) {
        this.gap = gap
        requestLayout()
    }

    /**
     * Shows the first nine of list.
     */
    fun setImagesData(list: List<T>) {
        images = list.take(9)
        // Children are removed from the end, so the ones that stay keep their index and are
        // reused.
        while (childCount > images.size) {
            removeViewAt(childCount - 1)
        }
        while (childCount < images.size) {
            val imageView = ImageView(context)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(imageView)
        }
        images.forEachIndexed { index, t ->
            adapter?.displayImage(context, getChildAt(index) as ImageView, t)
        }
        requestLayout()
    }

    private fun columns(): Int {
        return when {
            childCount <= 1 -> 1
            childCount <= 4 -> 2
            else -> 3
        }
    }

    private fun cellSize(width: Int): Int {
        val columns = columns()
        // Example: width 300, no padding, gap 6 and five images give 3 columns, so each cell is
        // (300 - 12) / 3 = 96 px. maxOf keeps the size at 0 when padding and gaps exceed the
        // width.
        return maxOf(0, (width - paddingLeft - paddingRight - gap * (columns - 1)) / columns)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val cell = cellSize(width)
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY))
        }
        // The height resolves from the width, so the view is square unless the parent fixes or
        // caps its height.
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val columns = columns()
        val cell = cellSize(r - l)
        // Rounds up: 5 children in 3 columns give 2 rows.
        val rows = (childCount + columns - 1) / columns
        // Half of the height left over by the rows and gaps goes above them, which centres the
        // grid.
        val top = paddingTop + (b - t - paddingTop - paddingBottom - rows * cell - (rows - 1) * gap) / 2
        for (i in 0 until childCount) {
            val left = paddingLeft + i % columns * (cell + gap)
            val cellTop = top + i / columns * (cell + gap)
            getChildAt(i).layout(left, cellTop, left + cell, cellTop + cell)
        }
    }
}
