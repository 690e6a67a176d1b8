// Stand-in for the ijkplayer widget (com.widget.IjkPlayerView): the platform VideoView with its
// MediaController, put into the given root view, with a back control. It has no menu, stream or rotation
// controls to hide, and scales the video to fit.
package com.widget

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.TextView
import android.widget.VideoView
import com.dou361.ijkplayer.listener.OnPlayerBackListener

class IjkPlayerView(val activity: Activity, rootView: View) {
    private val videoView = VideoView(activity)
    private val controller = MediaController(activity)
    private var backListener: OnPlayerBackListener? = null
    private var path: String? = null
    private var position = 0
    private var playing = false

    init {
        val frame = FrameLayout(activity)
        frame.setBackgroundColor(Color.BLACK)
        frame.addView(videoView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, Gravity.CENTER))
        val back = TextView(activity)
        back.text = "返回"
        back.setTextColor(Color.WHITE)
        back.setPadding(40, 40, 40, 40)
        back.setOnClickListener { backListener?.onPlayerBack() }
        frame.addView(back, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.START))
        (rootView as ViewGroup).addView(frame, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        videoView.setMediaController(controller)
    }

    fun setScaleType(type: Int) = this

    fun forbidTouch(forbid: Boolean) = apply { videoView.setMediaController(if (forbid) null else controller) }

    fun hideMenu(hide: Boolean) = this

    fun hideSteam(hide: Boolean) = this

    fun hideRotation(hide: Boolean) = this

    fun setPlaySource(path: String?) = apply { this.path = path }

    fun setOnlyFullScreen(only: Boolean) = this

    fun setPlayerBackListener(listener: OnPlayerBackListener) = apply { backListener = listener }

    fun startPlay() = apply {
        path?.let {
            videoView.setVideoPath(it)
            videoView.start()
            playing = true
        }
    }

    fun onPause() {
        position = videoView.currentPosition
        videoView.pause()
    }

    fun onResume() {
        if (playing) {
            videoView.seekTo(position)
            videoView.start()
        }
    }

    fun onDestroy() {
        playing = false
        videoView.stopPlayback()
    }

    /** The view follows its parent's size, so a new orientation needs nothing more. */
    fun onConfigurationChanged(newConfig: Configuration) = Unit

    /** Nothing of the player's own is open to close, so back goes to the activity. */
    fun onBackPressed() = false
}
