// Stand-in for the pickerview library (com.bigkoo.pickerview.listener): what the pickers report on OK.
package com.bigkoo.pickerview.listener

import android.view.View
import java.util.Date

interface OnOptionsSelectListener {
    fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?)
}

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}
