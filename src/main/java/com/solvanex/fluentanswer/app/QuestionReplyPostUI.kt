/*
 * Lets the user write a reply to a question, attach images or one video or audio file, upload
 * those files and then post the reply. startUI opens the screen with the question id, an optional
 * answer id and the question text. The post button builds a JSON body in params, uploads local
 * files through OSSHelper.upLoadList, copies each returned remote path into params under its key
 * and then calls AddAnswer. The reply draft is kept in preferences under "EditText": it is saved
 * on back press, restored in onCreate and cleared after a successful post.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.showError
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.ui.BaseUI
import com.base.library.utils.FileUtils
import com.base.library.utils.JsonUtil
import com.base.library.utils.PreferenceUtils
import com.base.library.utils.SoftKeyInputHidWidget
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.adapter.LocalFileAdapter
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.MaterialTypeDialog
import com.imagepicker.showImagePicker
import com.imagepicker.showVideoPicker

class QuestionReplyPostUI : PostActionBarUI() {
    private lateinit var adapter: LocalFileAdapter
    private lateinit var ossHelper: OSSHelper
    private var postmap: HashMap<String, Any>? = null
    /**
     * Request codes for the image picker, the video picker and the system recorder;
     * onActivityResult tells the results apart by these values.
     */
    private var imageCode = 101
    private var videoCode = 102
    private var audioCode = 103
    /**
     * JSON body for the answer request; it is built when the user posts, then receives the upload
     * URLs before AddAnswer sends it.
     */
    private var params = JsonObject()
    private var materialDialog: MaterialTypeDialog? = null

    companion object {
        /**
         * Starts the screen for a result with request code 0, so the caller can react to the
         * RESULT_OK that is set after a successful post.
         */
        fun startUI(context: BaseUI, id: String?, msg: String?, answerid: String? = null) {
            val intent = Intent(context, QuestionReplyPostUI::class.java)
            intent.putExtra("ID", id)//问题id
            intent.putExtra("Answer", answerid)
            intent.putExtra("MSG", msg)
            context.startActivityForResult(intent, 0)
        }


    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_reply_post)
        SoftKeyInputHidWidget.assistActivity(this)
        findViewById<TextView>(R.id.tvTitle).text = "回答问题"
        findViewById<TextView>(R.id.btnPost).text = "发送"
        ossHelper = OSSHelper(this)
        findViewById<RecyclerView>(R.id.recycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler).addItemDecoration(
            GridDecoration(this).setSize(8f, 8f)
        )
        // Tapping the add tile offers a choice of material only while no audio or video is
        // attached; once one is present, only more images can be picked.
        adapter = LocalFileAdapter(this) {
            if (!adapter.hasAudio() && !adapter.hasVideo()) {
                showMaterialTypeDialog()
            } else {
                showImagePicker(imageCode, adapter.maxSize, adapter.datas)
            }

        }
        findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        findViewById<TextView>(R.id.tvQuestionTitle).text = intent.getStringExtra("MSG")
        findViewById<TextView>(R.id.btnPost).setOnClickListener {
            // Posting needs either text or at least one attachment; when both are missing, the
            // field's hint is shown as the toast.
            if (findViewById<EditText>(R.id.etReply).isEmpty() && adapter.datas.isNullOrEmpty()) {
                showToast(findViewById<EditText>(R.id.etReply).hint)
                return@setOnClickListener
            }

            params = JsonObject() // each post sends only what it holds now
            params.addProperty("content", findViewById<EditText>(R.id.etReply).text.toString())
            params.addProperty("qusId", intent.getStringExtra("ID"))
            params.addProperty("token", MyApplication.loginData?.token!!)
            val uploadImages = mutableListOf<OssImage>()
            // video and audio files go first under fixed keys, the remaining images are numbered
            adapter.datas?.filterNot {
                if (FileUtils.isVideoFile(it)) {
                    uploadImages.add(OssImage("videoUrl", it, false))
                } else if (FileUtils.isAudioFile(it)) {
                    uploadImages.add(OssImage("audioUrl", it, false))
                }

                // filterNot keeps only the items for which this returns false, so images are
                // numbered from 1 in their order, e.g. [video, a.jpg, b.jpg] gives the keys
                // videoUrl, img1Url and img2Url.
                FileUtils.isVideoFile(it) || FileUtils.isAudioFile(it)

            }?.forEachIndexed { index, data ->
                uploadImages.add(OssImage("img${index + 1}Url", data))
            }

            // With a file list, the post waits for the uploads, whose callback calls AddAnswer
            // itself; with no list, the body is sent at once.
            if (adapter.datas != null) {
                upLoad(uploadImages)
            } else {
                AddAnswer()
            }
        }
        // Restores the draft saved by onBackPressed; an empty saved value is skipped.
        if (!PreferenceUtils.getPrefString(this, "EditText").isNullOrEmpty()) {
            findViewById<EditText>(R.id.etReply).setText(
                PreferenceUtils.getPrefString(
                    this,
                    "EditText"
                )
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val itemList = data.getStringArrayListExtra("selectItems")
            // The image picker returns the whole selection, so its list replaces the adapter's
            // data; video and audio results add a single item.
            if (requestCode == imageCode) {
                adapter.resetNotify(itemList)
            } else if (requestCode == videoCode) {
                adapter.addNotify(itemList!![0])
            } else if (requestCode == audioCode) {
                Log.e("qqq", getPath(this, data.data!!).orEmpty())
                // If the recording's path cannot be resolved, the result is ignored.
                adapter.addNotify(getPath(this, data.data!!) ?: return)

            }
        }
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first
     * row. It returns null when the query gives no cursor, no rows or no such column, and use
     * closes the cursor on each path.
     */
    fun getPath(context: Context, uri: Uri): String? {
        context.contentResolver.query(uri, null, null, null, null)?.use {
            return if (it.moveToFirst() && it.getColumnIndex(MediaStore.Audio.Media.DATA) >= 0) it.getString(it.getColumnIndex(MediaStore.Audio.Media.DATA)) else null
        }
        return null
    }

    private fun showMaterialTypeDialog() {
        if (materialDialog == null) {
            materialDialog = MaterialTypeDialog(this) {
                // The dialog is created once and reused. The choice string opens the recorder or
                // the video picker, and any other choice falls through to the image picker.
                when (it) {
                    "Audio" -> {
                        //调用系统录音机
                        var intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)

                        startActivityForResult(intent, audioCode)
                        return@MaterialTypeDialog
                    }
                    "Video" -> {
                        showVideoPicker(videoCode, 1)
                        return@MaterialTypeDialog
                    }
                }
                showImagePicker(imageCode, adapter.maxSize, adapter.datas)
            }
        }
        materialDialog!!.show()
    }




/**
 * Sends params as the request body, with the token also added as a URL parameter through
 * HttpConfig.createUrl. On success it sets RESULT_OK, clears the saved draft and finishes;
 * otherwise it closes the loading dialog and shows the error.
 */
private fun AddAnswer() {
    postmap = hashMapOf()
    postmap!!.put("token", MyApplication.loginData?.token!!)


    dialogJsonHttp(
        true,
        HttpConfig.createUrl(
            "http://api.qa-service.example:8090/wenda/api/appComplaint/addAnswerByBody",
            postmap
        ),
        params,
        { isSuccess: Boolean, json: String ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                setResult(Activity.RESULT_OK)
                // Clearing the draft keeps the next opening of this screen from restoring text
                // that was already posted.
                PreferenceUtils.setPrefString(this, "EditText", "")
                finish()

            } else {
                closeLoadingDialog()
                showError(json, bean)
            }
        },
        true
    )

}


    /**
     * Uploads all attachments behind a cancelable loading dialog whose message shows progress as
     * successes over the total, e.g. 2/3.
     */
    private fun upLoad(images: List<OssImage>) {
        var dialog = showLoadingDialog(cancelable = true, cancelTouchOutSide = false)
        // Cancelling the dialog stops the upload, so no answer is posted.
        dialog?.setOnCancelListener {
            ossHelper.cancel()
            dialog?.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(succeed: Boolean, urlList: MutableList<OssImage>?, message: String) {
                if (!succeed) {
                    this@QuestionReplyPostUI.showToast(R.string.service_error)
                    dialog?.resetCancelListener()
                    dialog?.cancel()
                    return
                }

                // Each uploaded item's remote path is added to params under its key, e.g. img1Url,
                // so the answer request carries the file URLs.
                urlList?.forEach {
                    params.addProperty(it.key, it.remotePath!!)
                    Log.e("UPimage", it.remotePath!!)
                }
                AddAnswer()
            }
        })
    }






    override fun onBackPressed() {
        // Saves the current text as a draft on every back press; empty text leaves nothing to
        // restore, since onCreate skips empty values.
        PreferenceUtils.setPrefString(this, "EditText", findViewById<EditText>(R.id.etReply).text.toString())
        super.onBackPressed()
    }
}
