/*
 * After the media player finishes preparing, writes its duration into the row's music time label
 * in mm:ss form.
 */
package com.solvanex.fluentanswer.mine.ui

import android.media.MediaPlayer
import android.widget.TextView
import com.base.library.adapter.RecyclerHolder
import com.base.library.utils.CommonUtil
import com.solvanex.fluentanswer.R

class MusicPreparedListener (private val holder: RecyclerHolder, private val mediaPlayer: MediaPlayer) :
        MediaPlayer.OnPreparedListener {
    override fun onPrepared(mp: MediaPlayer?) {
        // Reads the duration from the captured player, not from mp; MediaPlayer reports it in
        // milliseconds, and it is passed on as a string.
        holder.itemView.findViewById<TextView>(R.id.item_music_time).text = CommonUtil.time(mediaPlayer.duration.toString(), "mm:ss")
    }
}
