package com.base.library.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object CommonUtil {
    /**
     * Formats a time in milliseconds given as text, e.g. a player's duration with "mm:ss". Text
     * that is no number comes back as it is.
     */
    fun time(millis: String, pattern: String): String = millis.toLongOrNull()?.let { time(Date(it), pattern) } ?: millis

    fun time(date: Date?, pattern: String): String? = date?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) }
}
