package com.solvanex.fluentanswer.com.google.zxing.camera

import android.content.Context
import android.graphics.Point
import android.hardware.Camera
import android.os.Handler
import android.view.SurfaceHolder
import android.view.WindowManager
import java.io.IOException

/**
 * Opens the back camera for a portrait scanner and hands single preview frames to a handler.
 */
@Suppress("DEPRECATION")
class CameraManager(private val context: Context) {

    private var camera: Camera? = null
    private var previewing = false

    /**
     * The preview size in the camera's own landscape orientation.
     */
    lateinit var cameraResolution: Point
        private set

    val isOpen: Boolean
        get() = camera != null

    @Throws(IOException::class)
    fun openDriver(holder: SurfaceHolder) {
        val theCamera = camera ?: Camera.open() ?: throw IOException("No back camera")
        camera = theCamera
        val parameters = theCamera.parameters
        val size = bestPreviewSize(parameters)
        cameraResolution = Point(size.width, size.height)
        parameters.setPreviewSize(size.width, size.height)
        if (parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
        }
        theCamera.parameters = parameters
        theCamera.setDisplayOrientation(90)
        theCamera.setPreviewDisplay(holder)
    }

    fun closeDriver() {
        camera?.let {
            stopPreview()
            it.release()
            camera = null
        }
    }

    fun startPreview() {
        val theCamera = camera
        if (theCamera != null && !previewing) {
            theCamera.startPreview()
            previewing = true
        }
    }

    fun stopPreview() {
        if (previewing) {
            camera?.setOneShotPreviewCallback(null)
            camera?.stopPreview()
            previewing = false
        }
    }

    /**
     * The next preview frame goes to handler as message what: obj the NV21 data, arg1 and arg2 its size.
     */
    fun requestPreviewFrame(handler: Handler, what: Int) {
        if (previewing) {
            camera?.setOneShotPreviewCallback { data, _ ->
                handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget()
            }
        }
    }

    // The supported size nearest to the screen turned to landscape, the camera's orientation.
    private fun bestPreviewSize(parameters: Camera.Parameters): Camera.Size {
        val screen = Point()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(screen)
        val width = maxOf(screen.x, screen.y)
        val height = minOf(screen.x, screen.y)
        return parameters.supportedPreviewSizes.minByOrNull {
            Math.abs(it.width - width) + Math.abs(it.height - height)
        } ?: parameters.previewSize
    }
}
