// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.business.session.module.input): the chat's input row:
// typed text and a send button, or in the audio layout a button that records a voice message.
package com.netease.nim.uikit.business.session.module.input

import android.media.MediaRecorder
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.fragment.MessageFragment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import java.io.File

/**
 * Builds one row of a voice toggle, a text field, a record button and a send button, and swaps
 * which of them show. The toggle returns to text when the record button shows, dropping any
 * recording unsent; otherwise it goes through the fragment's permission request, if set, before
 * the audio layout. A non-null recorder means a recording is running: the record button starts
 * one, or stops it and sends its file.
 */
class InputPanel internal constructor(private val fragment: MessageFragment) {
    private val context = fragment.requireContext()
    internal val view = LinearLayout(context)
    private val editText = EditText(context)
    private val sendButton = Button(context)
    private val audioButton = Button(context)
    private val recordButton = Button(context)
    private var recorder: MediaRecorder? = null
    private var recordFile: File? = null

    init {
        audioButton.text = "语音"
        audioButton.setOnClickListener {
            if (!switchToTextLayout()) {
                val request = fragment.actionPermission
                if (request != null) request.audioClick(this) else switchToAudioLayout()
            }
        }
        recordButton.text = "开始录音"
        recordButton.visibility = View.GONE
        recordButton.setOnClickListener { if (recorder == null) startRecord() else stopRecord(true) }
        sendButton.text = "发送"
        sendButton.setOnClickListener {
            val text = editText.text.toString()
            if (text.isNotBlank()) {
                fragment.send(MsgTypeEnum.text, text)
                editText.setText("")
            }
        }
        view.addView(audioButton)
        view.addView(editText, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        view.addView(recordButton, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        view.addView(sendButton)
    }

    fun switchToAudioLayout() {
        editText.visibility = View.GONE
        sendButton.visibility = View.GONE
        recordButton.visibility = View.VISIBLE
        audioButton.text = "键盘"
    }

    /** False when the text layout already shows. */
    internal fun switchToTextLayout(): Boolean {
        if (recordButton.visibility != View.VISIBLE) return false
        stopRecord(false)
        recordButton.visibility = View.GONE
        editText.visibility = View.VISIBLE
        sendButton.visibility = View.VISIBLE
        audioButton.text = "语音"
        return true
    }

    internal fun setEnabled(enabled: Boolean) {
        for (i in 0 until view.childCount) view.getChildAt(i).isEnabled = enabled
    }

    private fun startRecord() {
        val dir = NimUIKit.options?.appCacheDir?.let { File(it) } ?: context.cacheDir
        val file = File(dir.apply { mkdirs() }, "audio_${System.currentTimeMillis()}.aac")
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(file.path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show()
            return
        }
        recorder = r
        recordFile = file
        recordButton.text = "停止并发送"
    }

    internal fun stopRecord(send: Boolean) {
        val r = recorder ?: return
        recorder = null
        recordButton.text = "开始录音"
        try {
            r.stop()
            if (send) fragment.send(MsgTypeEnum.audio, recordFile?.path)
        } catch (e: RuntimeException) {
            Toast.makeText(context, "录音失败", Toast.LENGTH_SHORT).show()
        } finally {
            r.release()
        }
    }
}
