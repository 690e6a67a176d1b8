package com.base.library.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Flat list of groups of T, each group row followed by its child rows. Adapter positions map to
 * (group, child); child is -1 on a group row.
 */
abstract class ExpandableAdapter<T> : RecyclerView.Adapter<RecyclerHolder>() {

    abstract fun getGroupCount(): Int

    abstract fun getChildCount(group: Int): Int

    override fun getItemCount() = (0 until getGroupCount()).sumOf { 1 + getChildCount(it) }

    fun isGroupPosition(position: Int) = getChildPosition(position) == -1

    fun getGroupPosition(position: Int) = locate(position).first

    fun getChildPosition(position: Int) = locate(position).second

    private fun locate(position: Int): Pair<Int, Int> {
        var start = 0
        for (group in 0 until getGroupCount()) {
            val end = start + getChildCount(group)
            if (position <= end) return group to position - start - 1
            start = end + 1
        }
        throw IndexOutOfBoundsException("position $position")
    }
}
