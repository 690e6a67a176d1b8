package com.base.library.expansion

import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ColorInt

fun TextView.isEmpty() = text.isNullOrEmpty()

/**
 * 金钱格式: a decimal number with at most two decimals.
 */
fun EditText.moneyStyle() {
    inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
        val result = dest.replaceRange(dstart, dend, source.subSequence(start, end))
        if (result.matches(Regex("\\d*(\\.\\d{0,2})?"))) null else ""
    })
}

// Same JVM signature as the extension above, hence its own JVM name.
@JvmName("moneyStyleOf")
fun moneyStyle(editText: EditText) = editText.moneyStyle()

/**
 * 光标移到末尾
 */
fun EditText.setLastLength() = setSelection(text.length)

/**
 * Whether the field takes focus and typing; with false its text changes only from code.
 */
fun EditText.editble(editable: Boolean) {
    isFocusable = editable
    isFocusableInTouchMode = editable
    isCursorVisible = editable
}

/**
 * Sets text followed by colorText in the colour colorInt, e.g. a label and a red "*".
 */
fun TextView.setColorText(text: CharSequence, colorText: CharSequence, @ColorInt colorInt: Int) {
    this.text = text
    appendColorText(colorText, colorInt)
}

fun TextView.appendColorText(text: CharSequence, @ColorInt colorInt: Int) {
    append(SpannableString(text).apply { setSpan(ForegroundColorSpan(colorInt), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) })
}
