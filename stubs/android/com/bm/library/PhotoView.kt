// Stand-in for the PhotoView library (com.bm.library.PhotoView): an ImageView that, once enable() is
// called, zooms with two fingers (1x to 3x); a tap still clicks.
package com.bm.library

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView(context: Context) : AppCompatImageView(context) {
    private var zoomEnabled = false
    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(d: ScaleGestureDetector): Boolean {
            val scale = (scaleX * d.scaleFactor).coerceIn(1f, 3f)
            scaleX = scale
            scaleY = scale
            return true
        }
    })

    fun enable() {
        zoomEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!zoomEnabled) return super.onTouchEvent(event)
        detector.onTouchEvent(event)
        if (detector.isInProgress || event.pointerCount > 1) {
            parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }
        return super.onTouchEvent(event)
    }
}
