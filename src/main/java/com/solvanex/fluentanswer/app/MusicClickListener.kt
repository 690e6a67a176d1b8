/*
 * Plays the question's audio on click and keeps an animation in step with playback. The click
 * starts playback through the shared AudioPlayManager, and its start, stop and completion
 * callbacks start or stop the AnimationDrawable held in the ref.
 */
package com.solvanex.fluentanswer.app

import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.View

import com.lqr.audio.AudioPlayManager
import com.lqr.audio.IAudioPlayListener

import kotlin.jvm.internal.Ref

/**
 * Each callback casts musicingAnim.element to AnimationDrawable when it fires, so the ref must
 * hold one by the time playback events arrive.
 */
class MusicClickListener(private val xiu: MyQuestionDetailsUIXiu, private val musicingAnim: Ref.ObjectRef<*>): View.OnClickListener {
    override fun onClick(view: View?) {

        AudioPlayManager.getInstance()
            .startPlay(xiu, Uri.parse(xiu.questionInfoBean?.result?.audioUrl), object :IAudioPlayListener{
                override fun onStart(uri: Uri) { //开始播放时的回调
                    (musicingAnim.element as AnimationDrawable).start()
                }

                override fun onStop(uri: Uri) { //停止播放时的回调
                    (musicingAnim.element as AnimationDrawable).stop()
                }

                override fun onComplete(uri: Uri) { //播放完毕回调
                    (musicingAnim.element as AnimationDrawable).stop()
                }

            })
    }
}
