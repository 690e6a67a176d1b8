package com.solvanex.fluentanswer.com.google.zxing.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {

    private const val MAX_SIDE = 1024

    /**
     * Loads the image file at path scaled down by powers of two until no side exceeds 1024 pixels.
     * @return null when the file is missing or not an image
     */
    fun getCompressedBitmap(path: String?): Bitmap? {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        var sampleSize = 1
        while (maxOf(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        return BitmapFactory.decodeFile(path, options)
    }
}
