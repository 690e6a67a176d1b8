package com.base.library.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pages over a fixed list of fragments. onReady runs once, after the first pages have been added
 * to the pager, so it may talk to those fragments.
 */
class SupportFragmentAdapter(fm: FragmentManager, private val fms: List<Fragment>, private var onReady: (() -> Unit)? = null) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int) = fms[position]

    override fun getCount() = fms.size

    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
        onReady?.let {
            onReady = null
            it()
        }
    }
}
