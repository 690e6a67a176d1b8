/*
 * Scans QR codes through the camera, or decodes one from an image chosen in the picker, then opens
 * QrCodeResultUI with the decoded text and finishes. Opening the camera waits for the
 * SurfaceView's surface: onResume opens it at once if the surface already exists, otherwise it
 * registers this screen as the surface callback and surfaceCreated opens it later. initCamera
 * opens the CameraManager, creates the QrcodeDecodeHelper and computes the crop rectangle, which
 * the DecodeHelper methods at the end hand back out, and a decoded camera frame arrives in
 * handleDecode. onPause stops the helper and closes the camera, so onResume builds a new
 * CameraManager each time.
 */
package com.solvanex.fluentanswer.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import com.base.library.dialog.MessageDialog
import com.base.library.getLogTag
import com.base.library.permission.PermissionHandler
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.ui.FullUI
import com.google.zxing.Result
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.com.google.zxing.camera.CameraManager
import com.solvanex.fluentanswer.com.google.zxing.decode.BitmapDecoder
import com.solvanex.fluentanswer.com.google.zxing.open.DecodeHelper
import com.solvanex.fluentanswer.com.google.zxing.utils.BeepManager
import com.solvanex.fluentanswer.com.google.zxing.utils.BitmapUtils
import com.solvanex.fluentanswer.com.google.zxing.utils.InactivityTimer
import com.solvanex.fluentanswer.com.google.zxing.utils.QrcodeDecodeHelper
import com.imagepicker.showImagePicker

class QrCodeUI : FullUI(), SurfaceHolder.Callback, DecodeHelper {
    companion object {
        /**
         * For a BaseUI context, the screen starts only after camera, storage and phone-state
         * permissions are granted; any other context starts it straight away with no request, and
         * FLAG_ACTIVITY_NEW_TASK lets a non-activity context launch it.
         */
        fun start(context: Context) {
            val intent = Intent(context, QrCodeUI::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (context is BaseUI) {
                context.requestPermission(arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE), object : PermissionHandler() {
                    override fun onGranted() {
                        context.startActivity(intent)
                    }
                })
            } else {
                context.startActivity(intent)
            }
        }
    }

    /**
     * Request code given to showImagePicker and matched in onActivityResult.
     */
    private val caseCoverCode = 0x1
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private var isHasSurface = false
    private lateinit var surfaceView: SurfaceView
    private lateinit var captureCropView: View
    private lateinit var scanLine: View
    private lateinit var inactivityTimer: InactivityTimer
    private lateinit var beepManager: BeepManager
    /**
     * Nulled in both onResume and onPause, so initCamera always builds a fresh helper against the
     * current CameraManager.
     */
    private var helper: QrcodeDecodeHelper? = null
    private lateinit var cameraManager: CameraManager
    /**
     * Stays null until initCropRect runs after the camera opens.
     */
    private var mCropRect: Rect? = null
    /**
     * Restarts the inactivity timer and beeps, then opens the result screen and finishes this one,
     * so each scan handles one code.
     */
    override fun handleDecode(result: Result, bundle: Bundle) {
        inactivityTimer.onActivity()
        beepManager.playBeepSoundAndVibrate()
        QrCodeResultUI.start(this,result.text)
        finish()
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // A null holder is only logged; the flag and camera setup below still run.
        if (holder == null) {
            Log.e(this.getLogTag(), "*** WARNING *** surfaceCreated() gave us a null surface!")
        }

        // Guards against a repeated surfaceCreated opening the camera twice.
        if (!isHasSurface) {
            isHasSurface = true
            initCamera()
        }
    }

    /**
     * Size changes are ignored; the crop rectangle keeps the values computed in initCamera.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {

    }

    /**
     * With the flag cleared, the next onResume registers the callback again instead of opening the
     * camera.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        isHasSurface = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_qrcode_1)
        val titleLayout = findViewById<ViewGroup>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        setDayStatus()
        surfaceView = findViewById(R.id.surfaceView)
        captureCropView = findViewById(R.id.captureCropView)
        scanLine = findViewById(R.id.scanLine)
        // Keeps the display awake while the camera preview runs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val back = findViewById<ImageView>(R.id.back)
        back.setImageResource(R.mipmap.icon_back_white)
        back.setOnClickListener { finish() }

        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "扫一扫"

        val rightText = findViewById<TextView>(R.id.rightText)
        rightText.text = "相册"
        rightText.visibility = View.VISIBLE
        rightText.setOnClickListener {
            // The chosen image comes back through onActivityResult under caseCoverCode.
            showImagePicker(caseCoverCode, 1)
        }
        inactivityTimer = InactivityTimer(this)
        beepManager = BeepManager(this)

        // Moves the scan line down from its start by 90% of its parent's height.
        val animation = TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.9f
        )
        animation.duration = 3000
        // INFINITE repeats without end, restarting from the top every 3 seconds.
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.RESTART
        scanLine.startAnimation(animation)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the first entry of the returned list is decoded.
            val selectItems = data.getStringArrayListExtra("selectItems")
            if (requestCode == caseCoverCode) {
                val compressedBitmap = BitmapUtils.getCompressedBitmap(selectItems[0])
                // A null result means the image held no readable code; a toast is shown and the
                // screen stays open.
                val result = BitmapDecoder(this@QrCodeUI).getRawResult(compressedBitmap)
                if (result != null) {
                    QrCodeResultUI.start(this,result.text)
                    finish()
                }else{
                    showToast(this,"解析失败")
                }
            }
        }
    }

    override fun onResume() {
        helper = null
        // A new manager is needed because onPause closed the previous driver.
        cameraManager = CameraManager(application)

        inactivityTimer.onResume()
        if (isHasSurface) {
            initCamera()
        } else {
            val surfaceHolder = surfaceView.holder
            surfaceHolder.addCallback(this)
        }

        inactivityTimer.onResume()
        super.onResume()
    }

    override fun onPause() {
        // The decode helper is stopped before the camera driver is closed under it.
        if (helper != null) {
            helper!!.quitSynchronously()
            helper = null
        }
        inactivityTimer.onPause()
        beepManager.close()
        cameraManager.closeDriver()
        // Removing the callback while no surface exists stops a later surfaceCreated from opening
        // the camera while paused; onResume adds it back.
        if (!isHasSurface) {
            val surfaceHolder = surfaceView.holder
            surfaceHolder.removeCallback(this)
        }
        super.onPause()
    }


    override fun onDestroy() {
        inactivityTimer.shutdown()
        super.onDestroy()
    }

    /**
     * Called from onResume or surfaceCreated, whichever finds the surface ready. It opens the
     * driver on the preview surface, then creates the helper and crop rectangle; any failure ends
     * in the error dialog.
     */
    private fun initCamera() {
        val surfaceHolder = surfaceView.holder
        if (surfaceHolder == null) {
            throw IllegalStateException("No SurfaceHolder provided")
        }
        // Both call paths can reach this, so an open camera is left as it is.
        if (cameraManager.isOpen) {
            Log.w(this.getLogTag(), "initCamera() while already open -- late SurfaceView callback?")
            return
        }
        try {
            cameraManager.openDriver(surfaceHolder)
            if (helper == null) {
                helper = QrcodeDecodeHelper(this, cameraManager, 768)
            }
            initCropRect()
        } catch (e: Exception) {
            Log.w(this.getLogTag(), "Exception e:", e)
            showErrorDialog()
        }
    }

    /**
     * Maps the crop view's window position and size into camera-frame coordinates, multiplying
     * before the integer division. For example, with a camera resolution of 1920x1080, a 720x1280
     * surface and a 360x360 crop view at (180, 400): x = 180*1080/720 = 270, y = 400*1920/1280 =
     * 600, and width and height are both 540.
     */
    private fun initCropRect() {
        val cameraResolution = cameraManager.cameraResolution
        val cameraHeight = cameraResolution.y
        val cameraWidth = cameraResolution.x

        val location = IntArray(2)

        // Location is in window coordinates, not relative to surfaceView.
        captureCropView.getLocationInWindow(location)

        val cropLeft = location[0]
        val cropTop = location[1]

        val cropWidth = captureCropView.width
        val cropHeight = captureCropView.height

        val containerWidth = surfaceView.width
        val containerHeight = surfaceView.height

        // The camera's y resolution scales horizontal view values, its x resolution the vertical ones
        val x = cropLeft * cameraHeight / containerWidth
        val y = cropTop * cameraWidth / containerHeight

        val width = cropWidth * cameraHeight / containerWidth
        val height = cropHeight * cameraWidth / containerHeight

        val rect = Rect()
        rect.left = x
        rect.right = x + width
        rect.top = y
        rect.bottom = y + height
        this.mCropRect = rect
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; its only button finishes the
     * screen.
     */
    private fun showErrorDialog() {
        val dialog = MessageDialog(this)
        dialog.setMessage("相机打开错误，请稍候重试")
        dialog.setNoCancelStyle("确定")
        dialog.setCancelable(false)
        dialog.setConfirmClick(View.OnClickListener {
            finish()
        })
        dialog.show()
    }

    /**
     * Null whenever the camera is not running.
     */
    override fun getQrcodeDecodeHelper(): Handler? {
        return helper
    }

    override fun getCameraManager(): CameraManager {
        return cameraManager
    }

    /**
     * Throws if called before initCropRect has run.
     */
    override fun getCropRect(): Rect {
        return mCropRect!!
    }
}
