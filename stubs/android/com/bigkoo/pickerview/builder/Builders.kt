// Stand-in for the pickerview library (com.bigkoo.pickerview.builder): the chained settings of the option
// and date pickers. The platform wheel (NumberPicker) keeps its own line spacing and text alignment, so
// setLineSpacingMultiplier, setTextXOffset and isCenterLabel change nothing; labels follow every item.
package com.bigkoo.pickerview.builder

import android.content.Context
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import java.util.Calendar

/**
 * Only these settings exist in this stub; pickerview's builders also take divider colours, text
 * sizes, cyclic wheels, custom layouts, outside-cancel and more, so code that calls those will not
 * build against it.
 */
class OptionsPickerBuilder(val context: Context, val listener: OnOptionsSelectListener) {
    internal var isDialog = false
    internal var cancelColor: Int? = null
    internal var submitColor: Int? = null
    internal var labels = arrayOfNulls<String>(3)

    fun isDialog(isDialog: Boolean) = apply { this.isDialog = isDialog }
    fun setLineSpacingMultiplier(multiplier: Float) = this
    fun setTextXOffset(x1: Int, x2: Int, x3: Int) = this
    fun isCenterLabel(center: Boolean) = this
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setLabels(label1: String?, label2: String?, label3: String?) = apply { labels = arrayOf(label1, label2, label3) }
    fun <T> build() = OptionsPickerView<T>(this)
}

class TimePickerBuilder(val context: Context, val listener: OnTimeSelectListener) {
    internal var isDialog = false
    internal var cancelColor: Int? = null
    internal var submitColor: Int? = null
    internal var labels = arrayOfNulls<String>(6)
    internal var type = booleanArrayOf(true, true, true, false, false, false)
    internal var date: Calendar? = null
    internal var start: Calendar? = null
    internal var end: Calendar? = null

    fun isDialog(isDialog: Boolean) = apply { this.isDialog = isDialog }
    fun setLineSpacingMultiplier(multiplier: Float) = this
    fun setTextXOffset(x1: Int, x2: Int, x3: Int, x4: Int, x5: Int, x6: Int) = this
    fun isCenterLabel(center: Boolean) = this
    fun setCancelColor(color: Int) = apply { cancelColor = color }
    fun setSubmitColor(color: Int) = apply { submitColor = color }
    fun setType(type: BooleanArray) = apply { this.type = type }
    fun setDate(date: Calendar?) = apply { this.date = date }
    fun setRangDate(start: Calendar?, end: Calendar?) = apply {
        this.start = start
        this.end = end
    }
    fun setLabel(year: String?, month: String?, day: String?, hours: String?, mins: String?, seconds: String?) =
        apply { labels = arrayOf(year, month, day, hours, mins, seconds) }
    fun build() = TimePickerView(this)
}
