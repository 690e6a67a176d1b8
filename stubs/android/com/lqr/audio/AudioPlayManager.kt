// Stand-in for the lqr audio library (com.lqr.audio.AudioPlayManager): plays one voice clip at a time on
// the platform MediaPlayer; starting a new one stops the last.
package com.lqr.audio

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

class AudioPlayManager private constructor() {
    private var player: MediaPlayer? = null
    private var playing: Uri? = null
    private var onStop: (() -> Unit)? = null

    fun startPlay(context: Context, uri: Uri, listener: IAudioPlayListener) =
        play(context, uri, { listener.onStart(uri) }, { listener.onStop(uri) }, { listener.onComplete(uri) })

    fun startPlay(context: Context, path: String, listener: MediaPlayer.OnCompletionListener) =
        play(context, Uri.parse(path), {}, {}, { listener.onCompletion(it) })

    /** Whether a clip is playing; with a non-empty path, whether that clip is. */
    fun onlyCheckPlaying(path: String) =
        player?.isPlaying == true && (path.isEmpty() || Uri.parse(path) == playing)

    fun stopPlay() {
        val stopped = onStop
        release()
        stopped?.invoke()
    }

    private fun play(context: Context, uri: Uri, onStart: () -> Unit, onStop: () -> Unit, onComplete: (MediaPlayer) -> Unit) {
        stopPlay()
        val player = MediaPlayer()
        this.player = player
        this.playing = uri
        this.onStop = onStop
        player.setOnPreparedListener {
            it.start()
            onStart()
        }
        player.setOnCompletionListener {
            release()
            onComplete(it)
        }
        player.setOnErrorListener { _, _, _ ->
            stopPlay()
            true
        }
        try {
            player.setDataSource(context, uri)
            player.prepareAsync()
        } catch (e: Exception) {
            stopPlay()
        }
    }

    private fun release() {
        player?.release()
        player = null
        playing = null
        onStop = null
    }

    companion object {
        private val instance = AudioPlayManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
