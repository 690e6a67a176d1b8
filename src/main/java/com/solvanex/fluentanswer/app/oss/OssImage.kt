/*
 * Wraps a local image for upload. getUpLoadPath returns the original path when thumbnails are off.
 * Otherwise it returns a compressed copy in the thumbnail cache, made only when the file is over
 * 200 KB, and reuses that copy on later calls. Once remotePath is set, imagePath points at it.
 * deleteThumb removes only the cached copy.
 */
package com.solvanex.fluentanswer.app.oss

import android.content.Context
import com.base.library.utils.BitmapUtils
import com.base.library.utils.FileUtils
import com.base.library.utils.LogUtil
import java.io.File

class OssImage(
    val key: String,
    val path: String,
    val thumbEnable: Boolean = true,
    val replace: Boolean = false
) {
    var remotePath: String? = null
    var fileType: String? = null
    var isUp = false

    fun getUpLoadPath(context: Context): String {
        if (!thumbEnable) return path
        // A small file never sets thumbPath, so thumb() runs again and rechecks the file size on
        // each call. A large file is compressed only once.
        return if (thumbPath != null) thumbPath!! else thumb()
    }

    private var thumbPath: String? = null
    //压缩
    private fun thumb(): String {
        LogUtil.i("图片角度", "压缩前角度: " + BitmapUtils.getDegree(path) + ", 原图path：" + path)
        val length = FileUtils.getFileOrDirSize(File(path))
        if (length > 1024 * 200) {//200KB
            // The name is the current time in milliseconds, so each compression writes a new cache
            // file.
            thumbPath = FileUtils.getSdCacheFilePath(FileUtils.getTHUMB(), "${System.currentTimeMillis()}.jpg")
            BitmapUtils.compressBitmap(path, thumbPath!!, replace)
            if (thumbPath != null) LogUtil.i(
                "图片角度",
                "压缩后角度: " + BitmapUtils.getDegree(thumbPath!!) + ", 原图path：" + path +
                        ", 缩略path：" + thumbPath
            )
            return thumbPath!!
        }
        // For example, a 150 KB file returns path unchanged and leaves thumbPath null.
        return path
    }

    fun deleteThumb() {
        thumbPath?.apply {
            val file=File(this)
            if(file.exists())  file.delete()
        }
    }

    fun isRemote() = remotePath != null

    /**
     * remotePath, once set, takes priority over the local path.
     */
    val imagePath get() = if (isRemote()) remotePath!! else path
}
