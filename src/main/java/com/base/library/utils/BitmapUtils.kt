package com.base.library.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {
    private const val MAX_SIDE = 1280

    /** The rotation the photo's EXIF asks for, in degrees; 0 when it has none. */
    fun getDegree(path: String) = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        0
    }

    /**
     * Writes src to dst as a JPEG no larger than MAX_SIDE on its longer side, turned upright by
     * its EXIF rotation; deleteSrc removes src afterwards. False when src is no image or dst
     * cannot be written.
     */
    fun compressBitmap(src: String, dst: String, deleteSrc: Boolean): Boolean {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        var bitmap = BitmapFactory.decodeFile(src, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return false
        val degree = getDegree(src)
        if (degree != 0) bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, Matrix().apply { postRotate(degree.toFloat()) }, true)
        try {
            FileOutputStream(dst).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        } catch (e: IOException) {
            return false
        }
        if (deleteSrc) File(src).delete()
        return true
    }
}
