/*
 * Converts dp to pixels using the system display density, rounded.
 */
package com.base.library.utils

import android.content.res.Resources

object DisplayUtil {
    fun dp2px(dp: Float) = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
