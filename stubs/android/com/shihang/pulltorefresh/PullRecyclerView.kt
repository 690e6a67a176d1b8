// Stand-in for the pull-to-refresh library (com.shihang.pulltorefresh.PullRecyclerView): a SwipeRefreshLayout
// around a RecyclerView (swipeRecyclerView, which takes header and footer views). Pulling down, or
// pullRefreshing(true), asks the listener for page 1; scrolling to the end asks for the next page while the
// last load said there is one. The empty view shows while the adapter has no rows.
package com.shihang.pulltorefresh

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.yanzhenjie.recyclerview.swipe.SwipeAdapterWrapper

class PullRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface PullListener {
        fun onLoadData(isRefresh: Boolean, page: Int)
    }

    class SwipeRecyclerView(context: Context) : RecyclerView(context) {
        internal val headers = ArrayList<View>()
        internal val footers = ArrayList<View>()

        fun addHeaderView(view: View) {
            headers.add(view)
            adapter?.notifyDataSetChanged()
        }

        fun addFooterView(view: View) {
            footers.add(view)
            adapter?.notifyDataSetChanged()
        }
    }

    @JvmField
    val swipeRecyclerView = SwipeRecyclerView(context)

    @JvmField
    var pullListener: PullListener? = null

    private val content = FrameLayout(context)
    private var emptyView: View? = null
    private var loadMoreEnable = true
    private var loading = false
    private var hasNext = false
    private var page = 1

    var adapter: RecyclerView.Adapter<*>? = null
        set(value) {
            field = value
            value?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() = showEmpty()
                override fun onItemRangeInserted(start: Int, count: Int) = showEmpty()
                override fun onItemRangeRemoved(start: Int, count: Int) = showEmpty()
            })
            swipeRecyclerView.adapter =
                value?.let { SwipeAdapterWrapper(it, swipeRecyclerView.headers, swipeRecyclerView.footers) }
        }

    init {
        content.addView(swipeRecyclerView, MATCH_PARENT, MATCH_PARENT)
        addView(content, MATCH_PARENT, MATCH_PARENT)
        setOnRefreshListener { refresh() }
        swipeRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && loadMoreEnable && hasNext && !loading && !isRefreshing && !recyclerView.canScrollVertically(1)) {
                    loading = true
                    pullListener?.onLoadData(false, page + 1)
                }
            }
        })
    }

    fun getSwipeRecyclerView() = swipeRecyclerView

    fun setAdapter(adapter: RecyclerView.Adapter<*>, emptyView: View? = null) {
        this.emptyView?.let { content.removeView(it) }
        this.emptyView = emptyView?.also {
            it.visibility = View.GONE
            content.addView(it)
        }
        this.adapter = adapter
    }

    fun setPullListener(listener: PullListener?) {
        pullListener = listener
    }

    /** pullLoading: pull down to refresh; pullScroll: scroll to the end for the next page. */
    fun setPullEnable(pullLoading: Boolean, pullScroll: Boolean) {
        isEnabled = pullLoading
        loadMoreEnable = pullScroll
    }

    fun pullRefreshing(refreshing: Boolean) {
        isRefreshing = refreshing
        if (refreshing) refresh()
    }

    fun loadFinish(isRefresh: Boolean, hasNext: Boolean) {
        page = if (isRefresh) 1 else page + 1
        this.hasNext = hasNext
        done()
    }

    fun loadError(isRefresh: Boolean) = done()

    private fun refresh() {
        loading = true
        pullListener?.onLoadData(true, 1)
    }

    private fun done() {
        loading = false
        isRefreshing = false
        showEmpty()
    }

    private fun showEmpty() {
        emptyView?.visibility = if (adapter?.itemCount == 0) View.VISIBLE else View.GONE
    }

    // The list sits in a frame beside the empty view, so the list itself says whether it can scroll up.
    override fun canChildScrollUp() = swipeRecyclerView.canScrollVertically(-1)
}
