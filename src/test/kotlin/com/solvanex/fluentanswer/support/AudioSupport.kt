package com.solvanex.fluentanswer.support

import android.media.MediaPlayer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Lets the app's MediaPlayers open each of [urls] as a clip of [durationMs] whose preparation takes
 * [prepareMs] of the main looper's clock; answers the players the app creates from then on.
 */
fun audioClips(vararg urls: String, durationMs: Int = 65000, prepareMs: Int = 0): List<MediaPlayer> {
    urls.forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(durationMs, prepareMs)) }
    val players = mutableListOf<MediaPlayer>()
    ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
    return players
}

val MediaPlayer.state: ShadowMediaPlayer.State get() = shadowOf(this).state
