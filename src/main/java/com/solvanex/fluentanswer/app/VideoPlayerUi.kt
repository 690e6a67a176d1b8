/*
 * Plays one video full screen. The path passed to start goes to an IjkPlayerView built on an
 * inflated layout, and playback begins as the last step of onCreate. Pause, resume, destroy,
 * configuration changes and back presses are all forwarded to the player. The player's own back
 * listener finishes the activity.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.base.library.ui.FullUI
import com.dou361.ijkplayer.listener.OnPlayerBackListener
import com.solvanex.fluentanswer.R
import com.widget.IjkPlayerView

class VideoPlayerUi : FullUI() {

    private lateinit var rootView: View
    private var mContext: Context? = null
    private var player: IjkPlayerView? = null

    companion object {
        /**
         * A null path is put into the intent as-is and reaches setPlaySource unchanged.
         */
        fun start(context: Context, path: String? = null) {
            val intent = Intent(context, VideoPlayerUi::class.java)
            intent.putExtra("path", path)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@VideoPlayerUi
        // Hides the status bar for the whole window before the player layout is attached.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        rootView = LayoutInflater.from(mContext).inflate(R.layout.simple_player_view_player, null)
        setContentView(rootView)
        val path = intent.getStringExtra("path")
        player = IjkPlayerView(this, rootView)
        player!!.setScaleType(0)
        player!!.forbidTouch(false)
        player!!.hideMenu(true).hideSteam(true).hideRotation(true)
        player!!.setPlaySource(path).setOnlyFullScreen(false)
        player!!.setPlayerBackListener(object : OnPlayerBackListener{
                    override fun onPlayerBack() {
                        finish()
                    }
                })
        // Playback starts only after scale, touch, menus, source and the back listener are all
        // set.
        player!!.startPlay()
    }

    override fun onPause() {
        super.onPause()
        player?.onPause()
    }

    override fun onResume() {
        super.onResume()
        player?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rotation is handed to the player, which gets the chance to resize its view for the new
        // orientation.
        player?.onConfigurationChanged(newConfig)
    }

    override fun onBackPressed() {
        // The player gets the first chance to consume back. The activity handles it only when no
        // player exists or the player returns false.
        if (player == null || !player!!.onBackPressed()) {
            super.onBackPressed()
        }
    }
}
