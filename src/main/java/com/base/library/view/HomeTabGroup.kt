/*
 * Turns the checkable HomeTabButton children of this LinearLayout into a single-choice tab bar.
 * Buttons are collected and given click handlers only when setOnChangeListener runs, so it must be
 * called after the children exist and before setHomeButtonCheck. A click goes through tabClick,
 * which moves isSelected from the old button to the new one and reports onUnSelect, onSelect or
 * onReSelect; setHomeButtonCheck can make the same change silently.
 */
package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class HomeTabGroup : LinearLayout {
    private var chooseButton: HomeTabButton? = null
    private val buttons = mutableListOf<HomeTabButton>()
    private var listener: OnCheckedChangeListener? = null

    /**
     * Index into buttons of the selected tab, or -1 when none is selected, so the next click on
     * any tab takes the select path.
     */
    var choosePosition = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    fun setOnChangeListener(listener: HomeTabGroup.OnCheckedChangeListener?) {
        initViews()
        this.listener = listener
    }

    /**
     *
     * @param position 位置 0开始
     * @param notify 点击回调
     * @see OnCheckedChangeListener
     */
    fun setHomeButtonCheck(position: Int, notify: Boolean = false) {
        // With notify the change behaves like a click and fires callbacks; without it the
        // selection moves with no callback, even if position is already chosen.
        if (notify) {
            tabClick(buttons[position], position)
        } else {
            chooseButton?.let { it.isSelected = false }
            chooseButton = buttons[position]
            chooseButton?.let { it.isSelected = true }
            choosePosition = position
        }
    }

    fun clearHomeButtonCheck() {
        chooseButton?.let { it.isSelected = false }
        chooseButton = null
        choosePosition = -1
    }

    private fun initViews() {
        (0 until childCount).map {
            // Other children and non-checkable buttons are dropped before indexing, so with
            // children [tab A, divider, tab B] A gets index 0 and B index 1.
            getChildAt(it) as? HomeTabButton
        }.filterNotNull().filter {
            // Buttons already collected are skipped, so calling setOnChangeListener again adds no
            // duplicates or extra click listeners.
            it.checkable && !buttons.contains(it)
        }.forEachIndexed { index, homeButton ->
            buttons += homeButton
            // A button already selected in the layout becomes the starting choice without firing
            // any callback.
            if (homeButton.isSelected) {
                chooseButton = buttons[index];choosePosition = index
            }
            homeButton.setOnClickListener {
                tabClick(homeButton, index)
            }
        }

    }

    internal fun tabClick(homeButton: HomeTabButton, index: Int) {
        // Clicking the selected tab only reports onReSelect and leaves the state untouched.
        if (choosePosition == index) {
            listener?.onReSelect(choosePosition,homeButton)
        } else {
            // The old button is cleared and reported with its old position before choosePosition
            // is overwritten.
            chooseButton?.isSelected = false
            chooseButton?.run {
                listener?.onUnSelect(choosePosition,this)
            }
            chooseButton = homeButton
            choosePosition = index
            chooseButton?.isSelected = true
            listener?.onSelect(index,homeButton)
        }
    }

    interface OnCheckedChangeListener {
        /**
         * @param index 位置
         * @param button 当前未选中btn
         * 取消选择
         * */
        fun onUnSelect(index: Int,button: HomeTabButton? = null)

        /**
         * @param index 位置
         * @param button 当前为选中btn
         * 选择时回调
         * */
        fun onSelect(index: Int,button: HomeTabButton? = null)

        /**
         * @param index 位置
         * @param button 当前为选中btn
         * 再次选择时回调
         * */
        fun onReSelect(index: Int,button: HomeTabButton? = null)

    }
}
