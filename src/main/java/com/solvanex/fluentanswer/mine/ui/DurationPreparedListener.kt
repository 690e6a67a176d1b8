/*
 * Once a MediaPlayer is prepared, writes its duration as mm:ss into the holder's music_time text,
 * reading the player passed to the constructor rather than the callback's argument.
 */
package com.solvanex.fluentanswer.mine.ui

import android.media.MediaPlayer
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.CommonUtil
import com.solvanex.fluentanswer.R

internal class DurationPreparedListener(private val holder: RecyclerHolder, private val mediaPlayer: MediaPlayer) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        holder.itemView.findViewById<TextView>(R.id.music_time)
                .text = CommonUtil.time(mediaPlayer.duration.toString(), "mm:ss")
    }
}
