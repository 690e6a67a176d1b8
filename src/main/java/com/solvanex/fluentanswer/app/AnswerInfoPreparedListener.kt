/*
 * Once preparation completes, shows the audio length in the header's music_time view and then
 * releases the player.
 */
package com.solvanex.fluentanswer.app

import android.media.MediaPlayer
import android.widget.TextView
import com.base.library.utils.CommonUtil
import com.solvanex.fluentanswer.R

class AnswerInfoPreparedListener(private val owner: AnswerInfoCallback, private val mediaPlayer: MediaPlayer) :
        MediaPlayer.OnPreparedListener  {

    override fun onPrepared(player: MediaPlayer?) {
        val musicTimeTv = owner.ui.headerView.findViewById<TextView>(R.id.music_time)
        // getDuration is in milliseconds and goes to CommonUtil.time as a string with the pattern
        // mm:ss; release acts on the constructor's player, not the callback argument.
        musicTimeTv.text = CommonUtil.time(mediaPlayer.duration.toString(), "mm:ss")
        mediaPlayer.release()
    }

}
