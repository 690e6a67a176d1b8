/*
 * Gives feedback for a read code: a short beep only when the ringer is in normal mode, and a 200
 * ms vibration whatever the ringer mode.
 */
package com.solvanex.fluentanswer.com.google.zxing.utils

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Vibrator

/**
 * Beeps and vibrates once a code is read.
 */
class BeepManager(private val activity: Activity) {

    /**
     * Created on the first audible beep and reused after that; close releases it, so the next beep
     * makes a new one.
     */
    private var toneGenerator: ToneGenerator? = null

    @Suppress("DEPRECATION")
    fun playBeepSoundAndVibrate() {
        val audioManager = activity.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // A silent or vibrating phone only vibrates.
        if (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            if (toneGenerator == null) {
                toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)
            }
            toneGenerator?.startTone(ToneGenerator.TONE_PROP_BEEP, 200)
        }
        (activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?)?.vibrate(200L)
    }

    fun close() {
        toneGenerator?.release()
        toneGenerator = null
    }
}
