package com.base.library.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A tab of HomeTabGroup: a text with its icon (drawableTop), both following the selected state
 * through their selectors. Only checkable buttons take part in the group's choice.
 */
class HomeTabButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    var checkable = true
}
