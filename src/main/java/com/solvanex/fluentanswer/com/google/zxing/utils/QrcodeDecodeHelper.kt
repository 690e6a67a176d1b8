/*
 * Runs the scan loop: construction starts a decode thread and the preview, then asks for one
 * frame. Each frame is decoded on that thread, and the outcome is posted back to this main-thread
 * handler. A failure requests the next frame, while the first success ends the loop and calls
 * helper.handleDecode. The reader is used only on the decode thread, and quitSynchronously must
 * end the thread when scanning stops.
 */
package com.solvanex.fluentanswer.com.google.zxing.utils

import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.solvanex.fluentanswer.com.google.zxing.camera.CameraManager
import com.solvanex.fluentanswer.com.google.zxing.open.DecodeHelper

/**
 * Starts the preview and decodes its frames one by one on a background thread until one holds a
 * code, which goes back to helper.handleDecode on the main thread.
 * @param decodeMode 0x100 bar codes, 0x200 QR codes, 0x300 both
 */
class QrcodeDecodeHelper(private val helper: DecodeHelper, private val cameraManager: CameraManager, decodeMode: Int) :
    Handler(Looper.getMainLooper()) {

    companion object {
        private const val DECODE = 1
        private const val DECODE_SUCCEEDED = 2
        private const val DECODE_FAILED = 3
    }

    private val reader = MultiFormatReader()
    private val decodeThread = HandlerThread("QrcodeDecode")
    private val decodeHandler: Handler
    private var running = true

    init {
        val formats = ArrayList<BarcodeFormat>()
        // Mode 0x300 sets both bits, giving the nine bar code formats plus QR_CODE.
        if (decodeMode and 0x100 != 0) {
            formats.addAll(listOf(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
                BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR))
        }
        if (decodeMode and 0x200 != 0) {
            formats.add(BarcodeFormat.QR_CODE)
        }
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to formats, DecodeHintType.CHARACTER_SET to "UTF-8"))
        decodeThread.start()
        // decode runs on decodeThread because frames are posted to this handler.
        decodeHandler = object : Handler(decodeThread.looper) {
            override fun handleMessage(msg: Message) {
                if (msg.what == DECODE) {
                    decode(msg.obj as ByteArray, msg.arg1, msg.arg2)
                }
            }
        }
        cameraManager.startPreview()
        cameraManager.requestPreviewFrame(decodeHandler, DECODE)
    }

    override fun handleMessage(msg: Message) {
        // Late results after a success or after quitSynchronously are dropped, so handleDecode
        // runs at most once.
        if (!running) {
            return
        }
        when (msg.what) {
            DECODE_SUCCEEDED -> {
                running = false
                helper.handleDecode(msg.obj as Result, msg.data)
            }
            // The loop ends by itself once the preview stops, because requestPreviewFrame then
            // does nothing.
            DECODE_FAILED -> cameraManager.requestPreviewFrame(decodeHandler, DECODE)
        }
    }

    /**
     * Turns the landscape NV21 frame upright, as the portrait screen shows it, and reads the crop rect of it.
     */
    private fun decode(data: ByteArray, width: Int, height: Int) {
        // Only the luminance plane, the first width*height bytes, is turned; the colour bytes are
        // ignored.
        val rotated = ByteArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Clockwise quarter turn into an image height pixels wide: with width 4 and height
                // 2, pixel (0,0) goes to index 1 and pixel (0,1) to index 0.
                rotated[x * height + height - y - 1] = data[x + y * width]
            }
        }
        // A copy, so intersect leaves the helper's rect alone.
        val rect = Rect(helper.getCropRect())
        // Clips to the upright frame: for 1920x1080 data, (100,500,1200,1400) becomes
        // (100,500,1080,1400); with no overlap, the whole frame is used.
        if (!rect.intersect(0, 0, height, width)) {
            rect.set(0, 0, height, width)
        }
        val source = PlanarYUVLuminanceSource(rotated, height, width, rect.left, rect.top, rect.width(), rect.height(), false)
        val result = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
        } catch (e: ReaderException) {
            null
        } finally {
            reader.reset()
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget()
        } else {
            sendEmptyMessage(DECODE_FAILED)
        }
    }

    /**
     * Stops the preview and waits for the decode thread to end; no result is delivered afterwards.
     */
    fun quitSynchronously() {
        // Set first so that a result already queued is ignored.
        running = false
        cameraManager.stopPreview()
        decodeThread.quit()
        try {
            decodeThread.join(500)
        } catch (e: InterruptedException) {
        }
        removeMessages(DECODE_SUCCEEDED)
        removeMessages(DECODE_FAILED)
    }
}
