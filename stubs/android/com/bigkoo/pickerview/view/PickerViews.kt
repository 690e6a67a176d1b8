// Stand-in for the pickerview library (com.bigkoo.pickerview.view): picker panels built in code from the
// platform's NumberPicker wheels, under a bar with "取消" and "确定"; OK hands the choice to the listener.
package com.bigkoo.pickerview.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import java.util.Calendar

abstract class BasePickerView(val context: Context, isDialog: Boolean, cancelColor: Int?, submitColor: Int?) {
    val dialogContainerLayout = LinearLayout(context)
    private val rootView = FrameLayout(context)
    private val wheels = LinearLayout(context)
    val dialog: Dialog? = if (isDialog) Dialog(context) else null
    private val padding = (16 * context.resources.displayMetrics.density).toInt()

    init {
        val bar = LinearLayout(context)
        bar.addView(button("取消", cancelColor) { dismiss() })
        bar.addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
        bar.addView(button("确定", submitColor) {
            submit(it)
            dismiss()
        })
        bar.setPadding(padding, 0, padding, 0)
        dialogContainerLayout.orientation = LinearLayout.VERTICAL
        dialogContainerLayout.setBackgroundColor(Color.WHITE)
        dialogContainerLayout.addView(bar)
        dialogContainerLayout.addView(wheels)
        rootView.addView(dialogContainerLayout, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM))
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(rootView)
            setCanceledOnTouchOutside(true)
        }
    }

    private fun button(text: String, color: Int?, click: (View) -> Unit) = TextView(context).apply {
        this.text = text
        textSize = 16f
        color?.let { setTextColor(it) }
        setPadding(0, padding, 0, padding)
        setOnClickListener(click)
    }

    /**
     * Wheels never wrap here, and neither builder has setCyclic, whereas pickerview's wheels can
     * be set to loop.
     */
    protected fun addWheel() = NumberPicker(context).apply {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
        wheels.addView(this, LinearLayout.LayoutParams(0, WRAP_CONTENT, 1f))
    }

    protected abstract fun submit(v: View)

    /**
     * Without isDialog the panel goes straight into the activity's content view, with no
     * animation; pickerview adds it to the window's decor view and slides it in from the bottom.
     */
    fun show() {
        if (dialog != null) dialog.show()
        else if (rootView.parent == null) (context as Activity).findViewById<ViewGroup>(android.R.id.content).addView(rootView)
    }

    /**
     * Removes the panel at once; pickerview first plays its slide-out animation and removes the
     * view after it ends, so here the view is gone as soon as dismiss returns.
     */
    fun dismiss() {
        if (dialog != null) dialog.dismiss() else (rootView.parent as? ViewGroup)?.removeView(rootView)
    }
}

/**
 * One to three columns. setPicker links them (the second column lists the children of the first column's
 * choice, and so on); setNPicker shows independent columns.
 */
class OptionsPickerView<T>(private val builder: OptionsPickerBuilder) :
    BasePickerView(builder.context, builder.isDialog, builder.cancelColor, builder.submitColor) {
    private val pickers = ArrayList<NumberPicker>()
    private var columns: List<(IntArray) -> List<T>> = emptyList()

    fun setPicker(options1: List<T>, options2: List<List<T>>? = null, options3: List<List<List<T>>>? = null) {
        val columns = mutableListOf<(IntArray) -> List<T>>({ options1 })
        options2?.let { o2 -> columns.add { o2.getOrNull(it[0]).orEmpty() } }
        options3?.let { o3 -> columns.add { o3.getOrNull(it[0])?.getOrNull(it[1]).orEmpty() } }
        bind(columns)
    }

    fun setNPicker(options1: List<T>, options2: List<T>?, options3: List<T>?) =
        bind(listOfNotNull(options1, options2, options3).map { list -> { _: IntArray -> list } })

    private fun bind(columns: List<(IntArray) -> List<T>>) {
        this.columns = columns
        pickers.forEach { (it.parent as ViewGroup).removeView(it) }
        pickers.clear()
        columns.indices.forEach { i ->
            pickers.add(addWheel().apply { setOnValueChangedListener { _, _, _ -> fill(i + 1) } })
        }
        fill(0)
    }

    private fun selected() = IntArray(3) { pickers.getOrNull(it)?.value ?: 0 }

    private fun fill(from: Int) {
        for (i in from until columns.size) {
            val label = builder.labels[i] ?: ""
            val items = columns[i](selected()).map { "$it$label" }
            pickers[i].apply {
                displayedValues = null
                minValue = 0
                maxValue = maxOf(items.size - 1, 0)
                displayedValues = items.ifEmpty { listOf("") }.toTypedArray()
                value = 0
            }
        }
    }

    override fun submit(v: View) {
        val s = selected()
        builder.listener.onOptionsSelect(s[0], s[1], s[2], v)
    }
}

/**
 * A date (and time) from the columns that setType turns on, year to second, kept within setRangDate.
 */
class TimePickerView(private val builder: TimePickerBuilder) :
    BasePickerView(builder.context, builder.isDialog, builder.cancelColor, builder.submitColor) {
    private val fields = intArrayOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND)
    private val date = builder.date?.clone() as Calendar? ?: Calendar.getInstance()
    private val pickers = arrayOfNulls<NumberPicker>(6)

    init {
        for (i in fields.indices) if (builder.type.getOrElse(i) { false }) {
            // A null label gives a bare number in this stub, unlike pickerview, whose date wheels
            // fall back to its own 年, 月, 日, 时, 分 and 秒 labels.
            val label = builder.labels[i] ?: ""
            pickers[i] = addWheel().apply {
                setFormatter { "${if (i == 1) it + 1 else it}$label" }
                setOnValueChangedListener { _, _, value ->
                    set(fields[i], value)
                    refresh()
                }
            }
        }
        refresh()
    }

    // Keeps the day within the new month, so 31 March moved to February becomes 28 or 29 February.
    private fun set(field: Int, value: Int) {
        val day = date.get(Calendar.DAY_OF_MONTH)
        if (field == Calendar.DAY_OF_MONTH) return date.set(field, value)
        date.set(Calendar.DAY_OF_MONTH, 1)
        date.set(field, value)
        date.set(Calendar.DAY_OF_MONTH, minOf(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)))
    }

    private fun refresh() {
        val start = builder.start
        val end = builder.end
        for (i in fields.indices) {
            val f = fields[i]
            var lo = if (i == 0) start?.get(f) ?: 1900 else date.getActualMinimum(f)
            var hi = if (i == 0) end?.get(f) ?: 2100 else date.getActualMaximum(f)
            if (start != null && (0 until i).all { date.get(fields[it]) == start.get(fields[it]) }) lo = maxOf(lo, start.get(f))
            if (end != null && (0 until i).all { date.get(fields[it]) == end.get(fields[it]) }) hi = minOf(hi, end.get(f))
            set(f, date.get(f).coerceIn(lo, hi))
            pickers[i]?.apply {
                minValue = lo
                maxValue = hi
                value = date.get(f)
            }
        }
    }

    override fun submit(v: View) = builder.listener.onTimeSelect(date.time, v)
}
