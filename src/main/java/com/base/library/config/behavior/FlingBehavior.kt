/*
 * An AppBarLayout behavior that stops the app bar's own fling and, after a touch that arrives
 * during a nested fling, ignores nested scroll callbacks. It reaches the superclass's private
 * fling runnable and scroller fields by reflection to cancel that fling. onNestedPreScroll marks a
 * non-touch pass as flinging, and onInterceptTouchEvent turns that mark into a block for the
 * following pre-scroll and scroll callbacks. onStopNestedScroll clears both flags, so the block
 * lasts until the nested scroll ends.
 */
package com.base.library.config.behavior

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.base.library.getLogTag
import com.base.library.utils.LogUtil
import com.google.android.material.appbar.AppBarLayout
import java.lang.reflect.Field

/**
 * 连续流抖的情况，滚动的RecyclerView与AppBarLayout一起滚动
 */

class FlingBehavior : AppBarLayout.Behavior {
    val TAG = getLogTag()
    /**
     * The nested scroll type delivered for fling-driven, non-touch scrolling.
     */
    private val TYPE_FLING = ViewCompat.TYPE_NON_TOUCH
    /**
     * Set on any non-touch pre-scroll and cleared only in onStopNestedScroll.
     */
    private var isFlinging = false
    /**
     * Recomputed from isFlinging on each intercepted touch event; while true, onNestedPreScroll
     * and onNestedScroll skip super, so the app bar does not move.
     */
    private var shouldBlockNestedScroll = false

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Tries the "m"-prefixed name two classes up first, then the unprefixed name three classes up;
     * only the first lookup is caught, so if both fail the NoSuchFieldException reaches
     * stopAppbarLayoutFling's catch.
     */
    @SuppressLint("NewApi")
    private fun getFlingRunnableField(): Field = try {
        this::class.java.superclass!!.superclass!!.getDeclaredField("mFlingRunnable")
    } catch (e: NoSuchFieldException) {
        this::class.java.superclass!!.superclass!!.superclass!!.getDeclaredField("flingRunnable")
    }

    /**
     * Same two-step lookup as getFlingRunnableField, for the OverScroller that drives the fling.
     */
    @SuppressLint("NewApi")
    private fun getScrollerField(): Field = try {
        this::class.java.superclass!!.superclass!!.getDeclaredField("mScroller")
    } catch (e: NoSuchFieldException) {
        this::class.java.superclass!!.superclass!!.superclass!!.getDeclaredField("scroller")
    }

    /**
     * Cancels the fling in two places: the pending runnable posted on the app bar and the
     * scroller's animation. Reflection failures are only printed, which leaves any fling running.
     */
    private fun stopAppbarLayoutFling(appBarLayout: AppBarLayout) {
        try {
            val flingRunnableField = getFlingRunnableField()
            val scrollerField = getScrollerField()
            // Both fields are private in the superclass, so get and set fail with
            // IllegalAccessException without this.
            flingRunnableField.isAccessible = true
            scrollerField.isAccessible = true
            val flingRunnable = flingRunnableField.get(this) as Runnable?
            val scroller = scrollerField.get(this) as OverScroller?
            if (flingRunnable != null) {
                LogUtil.i(TAG, "存在flingRunnable")
                appBarLayout.removeCallbacks(flingRunnable)
                // Nulling the field leaves the superclass holding no runnable that was already
                // removed from the view.
                flingRunnableField.set(this, null)
            }
            if (scroller != null && !scroller.isFinished) {
                scroller.abortAnimation()
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        LogUtil.i(getLogTag(), "onInterceptTouchEvent: appbarTotalScrollRange=${child.totalScrollRange}")
        // Reset first, so a block carries over only from a touch that arrives while a fling is
        // marked.
        shouldBlockNestedScroll = false
         if (this.isFlinging) {
            shouldBlockNestedScroll = true
        }
        // A new finger down stops the app bar's fling so it does not fight the user's drag.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            stopAppbarLayoutFling(child)
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, nestedScrollAxes: Int, type: Int): Boolean {
        LogUtil.i(TAG, "onStartNestedScroll(parent:${parent.getLogTag()}, child:${child.getLogTag()}, directTargetChild:${directTargetChild.getLogTag()}, target:${target.getLogTag()}, nestedScrollAxes:$nestedScrollAxes, type:$type)")
        // Any new nested scroll also stops the app bar's own fling before super decides whether to
        // accept it.
        stopAppbarLayoutFling(child)
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type)
    }

    override fun onNestedPreScroll(parent: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        LogUtil.i(TAG, "onNestedPreScroll(parent:${parent.getLogTag()}, child:${child.getLogTag()}, target:${target.getLogTag()}, dx:$dx, dy:$dy, consumed:${consumed.getLogTag()}, type:$type)")
        if (type == TYPE_FLING) {
            isFlinging = true
        }
        if (!shouldBlockNestedScroll) {
            super.onNestedPreScroll(parent, child, target, dx, dy, consumed, type)
        }
    }

    override fun onNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        LogUtil.i(TAG, "onNestedScroll(parent:${parent.getLogTag()}, child:${child.getLogTag()}, target:${target.getLogTag()}, dxConsumed:$dxConsumed, dyConsumed:$dyConsumed, dxUnconsumed:$dxUnconsumed, dyUnconsumed:$dyUnconsumed, type:$type)")
        if (!shouldBlockNestedScroll) {
            super.onNestedScroll(parent, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        }
    }

    override fun onStopNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, target: View, type: Int) {
        // Flags are cleared after super, so the next gesture starts unblocked.
        super.onStopNestedScroll(parent, child, target, type)
        isFlinging=false
        shouldBlockNestedScroll=false
        LogUtil.i(TAG, "onStopNestedScroll(parent:${parent.getLogTag()}, child:${child.getLogTag()}, target:${target.getLogTag()}, type:$type)")
    }
}
