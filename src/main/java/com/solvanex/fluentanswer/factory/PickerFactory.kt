/*
 * Builds preconfigured pickers from the pickerview library: cascaded areas, a single list, house
 * type counts and dates. Each builder sets shared styling such as line spacing, labels and
 * colours, then passes the result through pickerAsDialog. That step turns the picker's dialog into
 * a full-width sheet anchored at the bottom that slides in. Each builder then returns the picker
 * without showing it. Selections come back through DataSelect, a lambda, or the caller's
 * OnTimeSelectListener, with wheel indexes converted back into the source data.
 */
package com.solvanex.fluentanswer.factory

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.BasePickerView
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.City
import java.util.Calendar

object PickerFactory {

    /**
     * Unused levels arrive as null: for example, a level-2 area pick passes null as data3.
     */
    interface DataSelect<T> {
        fun choose(data1: T, data2: T?, data3: T?)
    }

    /**
     * level chooses how many wheels are cascaded: 1 is province only, 2 adds its children, and 3
     * adds grandchildren. Any value above 3 builds all three lists, but the listener below has no
     * branch for it.
     */
    fun getAreaPicker(
        context: Context,
        provinceOption: List<City>,
        choose: DataSelect<City>,
        level:Int=3,
        themeColor: String = "#ed4040"
    ): OptionsPickerView<City> {
        // option2 and option1 stay null below their levels, so setPicker receives nulls for wheels
        // that are not used.
        val option2: ArrayList<List<List<City>>>? =if (level>=3) ArrayList() else null
        val option1: ArrayList<List<City>>? = if (level>=2) ArrayList() else null

        if (level>=2)
            // When level is 2 or more, every province must have non-null children; when level is
            // 3, every child must have them too. Otherwise the !! throws.
            provinceOption.forEach { province ->
                option1!!.add(province.children!!)
                if (level>=3){
                    val provinceDistricts: MutableList<List<City>> = mutableListOf()
                    province.children!!.forEach {
                        provinceDistricts.add(it.children!!)
                    }
                    // The result is indexed as option2[province][city][district], matching the
                    // selection indexes.
                    option2!!.add(provinceDistricts)
                }
            }


        val areaPicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The wheel indexes are turned back into City objects. For example, indexes (1, 0,
                // 2) at level 3 give province 1, its first child, and that child's third child.
                when(level){
                    1->choose.choose(provinceOption[options1], null, null)
                    2-> choose.choose(provinceOption[options1], option1!![options1][options2], null)
                    3-> choose.choose(
                        provinceOption[options1],
                        option1!![options1][options2],
                        option2!![options1][options2][options3]
                    )
                }
            }
        })
            .isDialog(true)
            .setLineSpacingMultiplier(2f)
            .setCancelColor(Color.parseColor("#bcbcbf"))
            .setSubmitColor(Color.parseColor(themeColor))
            .build<City>()
        pickerAsDialog(areaPicker)
        areaPicker.setPicker(provinceOption, option1, option2)
        return areaPicker
    }


    /**
     * Returns options[options1], so the list passed here must be the same one given to setPicker
     * below.
     */
    fun <T> getOnePicker(
        context: Context,
        options: List<T>,
        themeColor: String = "#252525",
        dataSelect: (T) -> Unit
    ): OptionsPickerView<T> {
        val onePicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                dataSelect(options[options1])
            }
        })
            .isDialog(true)
            .setTextXOffset(20, 0, -20)
            .setLineSpacingMultiplier(2f)
            .setCancelColor(Color.parseColor("#bcbcbf"))
            .setSubmitColor(Color.parseColor(themeColor))
            .build<T>()
        pickerAsDialog(onePicker)
        onePicker.setPicker(options)
        return onePicker
    }


    fun getHouseTypePicker(
        context: Context,
        choose: DataSelect<String>
    ): OptionsPickerView<String> {

        // Produces the numbers from start up to but not including count, as strings:
        // houseTypeRange(6,1) gives "1" to "5", and houseTypeRange(6) gives "0" to "5".
        fun houseTypeRange(count: Int, start: Int = 0): List<String>{
            val range = mutableListOf<String>()
            for (i in start until count) range.add("$i")
            return range
        }

        val houseTypePicker = OptionsPickerBuilder(context, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, options2: Int, options3: Int, v: View?) {
                // The first wheel starts at 1, so index 0 is reported as "1". The other two wheels
                // start at 0, so their indexes are their values.
                choose.choose("${options1+1}", "$options2","$options3")
            }
        })
            .isDialog(true)
            .setTextXOffset(20, 0, -20)
            .setLineSpacingMultiplier(2f)
            .setLabels("室","厅","卫")
            .isCenterLabel(false)
            .setCancelColor(ContextCompat.getColor(context, R.color.c_252525))
            .setSubmitColor(ContextCompat.getColor(context, R.color.c_252525))
            .build<String>()
        pickerAsDialog(houseTypePicker)
        // setNPicker gives three independent wheels rather than cascaded ones.
        houseTypePicker.setNPicker(houseTypeRange(6,1),houseTypeRange(6),houseTypeRange(6))
        return houseTypePicker
    }

    /**
     * level switches on wheels from year onward: level 3 turns on the first three flags (year,
     * month, day), and level 6 adds hour, minute and second.
     */
    fun getDatePicker(
        context: Context,
        timeSelect: OnTimeSelectListener,
        start: Calendar? = null, end: Calendar? = null,level:Int=3,
    ): TimePickerView {

        val timePicker = TimePickerBuilder(context, timeSelect)
            .isDialog(true)
            .setType(booleanArrayOf(level>=1,level>=2,level>=3,level>=4,level>=5,level>=6))
            .setTextXOffset(-20, -20, -20, 0, 0, 0)
            .setDate(Calendar.getInstance())
            .setRangDate(start, end)
            .setLineSpacingMultiplier(2f)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setCancelColor(ContextCompat.getColor(context, R.color.c_252525))
            .setSubmitColor(ContextCompat.getColor(context, R.color.c_252525))
            .build()
        pickerAsDialog(timePicker)
        return timePicker
    }



    /**
     * Same as getDatePicker except the colours and the third wheel's text offset, with a default
     * level of 2, which shows year and month.
     */
    fun getCarDatePicker(
        context: Context,
        timeSelect: OnTimeSelectListener,
        start: Calendar? = null, end: Calendar? = null,level:Int=2,
    ): TimePickerView {

        val timePicker = TimePickerBuilder(context, timeSelect)
            .isDialog(true)
            .setType(booleanArrayOf(level>=1,level>=2,level>=3,level>=4,level>=5,level>=6))
            .setTextXOffset(-20, -20, 0, 0, 0, 0)
            .setDate(Calendar.getInstance())
            .setRangDate(start, end)
            .setLineSpacingMultiplier(2f)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .setCancelColor(ContextCompat.getColor(context, R.color.c_999999))
            .setSubmitColor(ContextCompat.getColor(context, R.color.c_00b1ff))
            .build()

        pickerAsDialog(timePicker)
        return timePicker
    }


    //以全宽底部弹窗形式显示
    private fun pickerAsDialog(picker: BasePickerView) {
        // Does nothing if the picker has no dialog; every builder here sets isDialog(true) before
        // calling this.
        picker.dialog?.let {
            // The container is sized to the full screen width in pixels with zeroed margins, so
            // the sheet spans edge to edge.
            val width: Int = it.context.resources.displayMetrics.widthPixels
            val layoutParams = FrameLayout.LayoutParams(
                width,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
            )
            layoutParams.leftMargin = 0
            layoutParams.rightMargin = 0
            picker.dialogContainerLayout.layoutParams = layoutParams
            it.window?.apply {
                // The window's gravity is also set to BOTTOM, so both the container and the window
                // sit at the bottom.
                setWindowAnimations(R.style.AnimBottom)
                setGravity(Gravity.BOTTOM)
            }
        }
    }


}
