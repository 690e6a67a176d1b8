// Stand-in for the swipe RecyclerView library (com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper): shows
// header views, then the rows of originAdapter, then footer views. PullRecyclerView lists through it.
package com.yanzhenjie.recyclerview.swipe

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class SwipeAdapterWrapper(
    val originAdapter: RecyclerView.Adapter<*>,
    private val headers: List<View>,
    private val footers: List<View>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    @Suppress("UNCHECKED_CAST")
    private val origin = originAdapter as RecyclerView.Adapter<RecyclerView.ViewHolder>

    val headerItemCount get() = headers.size
    val footerItemCount get() = footers.size

    init {
        origin.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = notifyDataSetChanged()
            override fun onItemRangeChanged(start: Int, count: Int) = notifyItemRangeChanged(start + headerItemCount, count)
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) =
                notifyItemRangeChanged(start + headerItemCount, count, payload)
            override fun onItemRangeInserted(start: Int, count: Int) = notifyItemRangeInserted(start + headerItemCount, count)
            override fun onItemRangeRemoved(start: Int, count: Int) = notifyItemRangeRemoved(start + headerItemCount, count)
            override fun onItemRangeMoved(from: Int, to: Int, count: Int) =
                (0 until count).forEach { notifyItemMoved(from + it + headerItemCount, to + it + headerItemCount) }
        })
    }

    override fun getItemCount() = headerItemCount + origin.itemCount + footerItemCount

    private fun isOrigin(position: Int) = position - headerItemCount in 0 until origin.itemCount

    override fun getItemViewType(position: Int) = when {
        position < headerItemCount -> HEADER + position
        isOrigin(position) -> origin.getItemViewType(position - headerItemCount)
        else -> FOOTER + position - headerItemCount - origin.itemCount
    }

    /**
     * Rows of originAdapter get their holders straight from it, with no swipe menu around them,
     * unlike the library, which can wrap a row's view in a swipe menu layout when a menu creator
     * is set; header and footer views still go into new frames.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when {
            viewType >= FOOTER -> footers[viewType - FOOTER]
            viewType >= HEADER -> headers[viewType - HEADER]
            else -> return origin.onCreateViewHolder(parent, viewType)
        }
        // A header or footer may be held in a frame made earlier; it moves into this new one.
        (view.parent as? ViewGroup)?.removeView(view)
        val frame = FrameLayout(parent.context)
        frame.layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        frame.addView(view)
        return object : RecyclerView.ViewHolder(frame) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isOrigin(position)) origin.onBindViewHolder(holder, position - headerItemCount)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        origin.onAttachedToRecyclerView(recyclerView)
        val manager = recyclerView.layoutManager as? GridLayoutManager ?: return
        val lookup = manager.spanSizeLookup
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) =
                if (isOrigin(position)) lookup.getSpanSize(position - headerItemCount) else manager.spanCount
        }
    }

    companion object {
        private const val HEADER = 100000
        private const val FOOTER = 200000
    }
}
