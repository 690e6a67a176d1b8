/*
 * Callbacks for upload progress counts and the final result with images.
 */
package com.solvanex.fluentanswer.app.oss

interface UpLoadListener {
    fun progress(successCount: Int, count: Int)

    fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String)
}
