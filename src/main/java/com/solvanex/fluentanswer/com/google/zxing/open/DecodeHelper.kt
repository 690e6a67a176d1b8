package com.solvanex.fluentanswer.com.google.zxing.open

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import com.google.zxing.Result
import com.solvanex.fluentanswer.com.google.zxing.camera.CameraManager

/**
 * The scanning screen as QrcodeDecodeHelper sees it.
 */
interface DecodeHelper {

    fun handleDecode(result: Result, bundle: Bundle)

    fun getQrcodeDecodeHelper(): Handler?

    fun getCameraManager(): CameraManager

    /**
     * The part of the portrait frame to decode, in camera pixels.
     */
    fun getCropRect(): Rect
}
