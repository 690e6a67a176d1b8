/*
 * Plays the answer's audio URL through the shared AudioPlayManager on click and drives an
 * AnimationDrawable from the playback callbacks: onStart starts it, and onStop and onComplete stop
 * it. The drawable sits in a Ref.ObjectRef whose element is read only when a callback fires, so a
 * later reassignment of element is the one animated.
 */
package com.solvanex.fluentanswer.app

import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.lqr.audio.AudioPlayManager
import com.lqr.audio.IAudioPlayListener
import kotlin.jvm.internal.Ref

class AnswerInfoMusicClickListener(private val owner: AnswerInfoCallback, private val bean: QuestionInfoBean,private val itemMusicingAnim: Ref.ObjectRef<AnimationDrawable?>) : View.OnClickListener {
    /**
     * Wraps a single drawable in a new ObjectRef for callers that have no shared ref.
     */
    constructor(owner: AnswerInfoCallback, bean: QuestionInfoBean, anim: AnimationDrawable) : this(owner, bean, Ref.ObjectRef<AnimationDrawable?>().also { it.element = anim })
    override fun onClick(view: View?) {
        AudioPlayManager.getInstance().startPlay(owner.ui, Uri.parse(bean.result!!.audioUrl), object : IAudioPlayListener {
            override fun onStart(uri: Uri) {
                // element must be non-null whenever a callback fires, or `!!` throws.
                itemMusicingAnim.element!!.start()
            }

            override fun onStop(uri: Uri) {
                itemMusicingAnim.element!!.stop()
            }

            override fun onComplete(uri: Uri) {
                itemMusicingAnim.element!!.stop()
            }
        })
    }
}
