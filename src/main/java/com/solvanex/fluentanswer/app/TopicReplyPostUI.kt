/*
 * Collects a text reply to a topic, plus optional images, one video or one audio recording, and
 * posts it to the server. The adapter's file list drives which picker opens and, on send, which
 * files go to OSS. Each uploaded remote URL is written into postmap under its key before AddAnswer
 * sends the whole map as request parameters. When no file list exists, the reply is posted
 * directly without uploading.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.utils.FileUtils
import com.base.library.utils.JsonUtil
import com.base.library.showError
import com.base.library.showToast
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
import kotlinx.android.synthetic.main.ui_topic_reply_post.*

class TopicReplyPostUI : PostActionBarUI() {


    companion object {
        fun startUI(context: Context, id: String?, msg: String? = null) {
            context.startActivity(
                Intent(context, TopicReplyPostUI::class.java)
                        .putExtra("ID", id)
                        .putExtra("MSG", msg)
            )
        }
    }

    private lateinit var adapter: LocalFileAdapter
    private var materialDialog: MaterialTypeDialog? = null
    private lateinit var ossHelper: OSSHelper

    // Request parameters for the reply. It is rebuilt on every send click, so keys from an earlier
    // attempt never carry over.
    private var postmap: HashMap<String, Any>? = null

    private var imageCode = 101       //请求图片返回码
    private var videoCode = 102       //请求视频返回码
    private var audioCode = 103         //请求音频返回码


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_topic_reply_post)

        tvTitle.text = "参与话题"
        btnPost.text = "发送"
        ossHelper = OSSHelper(this)


        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.addItemDecoration(GridDecoration(this).setSize(8f, 8f))

        // The click callback picks what to add: once audio or video is present, only the image
        // picker opens; otherwise the user chooses a media type first.
        adapter = LocalFileAdapter(this) {

            if (adapter.hasAudio() || adapter.hasVideo()) {
                // Passing the current datas lets the picker show the existing selection, which
                // comes back whole in onActivityResult.
                showImagePicker(imageCode, adapter.maxSize, adapter.datas)
            } else showMaterialTypeDialog()

        }
        recycler.adapter = adapter


        btnPost.setOnClickListener {
            postmap = HashMap()

            // An empty reply stops the send and shows the field's hint as the toast.
            if (etReply.isEmpty()) {
                showToast(etReply.hint)
                return@setOnClickListener
            }

            postmap!!["content"] = etReply.text.toString()
            postmap!!["qusId"] = intent.getStringExtra("ID")
            // This needs a logged-in user; a null loginData or token throws here.
            postmap!!["token"] = MyApplication.loginData?.token!!


            // Videos and audio keep fixed keys, while images are numbered in list order. For
            // example, [a.jpg, b.mp4, c.png] gives videoUrl for b.mp4, then img1Url for a.jpg and
            // img2Url for c.png.
            val images = ArrayList<OssImage>()
            adapter.datas?.let {
                val imageList = ArrayList<String>()
                it.forEach { str ->
                    if (FileUtils.isVideoFile(str)) {
                        images.add(OssImage("videoUrl", str, false))
                    } else if (FileUtils.isAudioFile(str)) {
                        images.add(OssImage("audioUrl", str, false))
                    } else {
                        imageList.add(str)
                    }
                }

                imageList.forEachIndexed { index, str ->
                    images.add(OssImage("img${index + 1}Url", str))
                }
            }


            //是否需要上传OSS
            if (adapter.datas != null) {
                // Any non-null list goes through upload, and AddAnswer runs only after the upload
                // callback succeeds.
                upLoad(images)
            } else {
                AddAnswer()
            }

        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectItems: java.util.ArrayList<String>? = data.getStringArrayListExtra("selectItems")

            // An image result replaces the whole list, while a video or audio result appends one
            // entry.
            if (requestCode == imageCode) {
                adapter.resetNotify(selectItems)

            } else if (requestCode == videoCode) {
                // The video picker is opened with a count of 1, so only the first selected item is
                // used.
                adapter.addNotify(selectItems!![0])

            } else if (requestCode == audioCode) {

                Log.e("qqq", getPath(this, data.data!!).orEmpty())

                // The recorder returns a content URI, which is turned into a file path; if no path
                // is found, nothing is added.
                adapter.addNotify(getPath(this, data.data!!) ?: return)
            }
        }
    }


    // Reads the MediaStore DATA column from the first row. It returns null if the query yields no
    // cursor, no rows or no such column.
    fun getPath(context: Context, uri: Uri): String? {
        var cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        var path: String? = null
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)
            if (index >= 0) path = cursor.getString(index)
        }
        cursor.close()
        return path
    }


    private fun showMaterialTypeDialog() {

        // The dialog is built once and reused on later taps; any choice other than Audio or Video
        // opens the image picker.
        if (materialDialog == null)
            materialDialog = MaterialTypeDialog(this) {
                when {
                    it == "Audio" -> {
                        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                        startActivityForResult(intent, audioCode)
                    }
                    it == "Video" -> {
                        showVideoPicker(videoCode, 1)
                    }
                    else -> {
                        showImagePicker(imageCode, adapter.maxSize, adapter.datas)
                    }
                }
            }

        materialDialog!!.show()
    }

    //上传至服务器
    private fun AddAnswer() {
        // Postmap is encoded into the request URL. On success, the server message is shown and the
        // screen closes; on failure, the loading dialog is closed and the error is shown.
        dialogJsonHttp(
            true,
            HttpConfig.createUrl("http://www.qa-host.example:8090/wenda/api/appTopic/addAnswer", postmap), JsonObject()
            , { isOK, json ->
                val bean: BaseBean? = JsonUtil.getBean(json, BaseBean::class.java)
                if (isOK && bean != null && bean.httpCheck()) {
                    showToast(bean.getMessage())
                    this@TopicReplyPostUI.finish()
                } else {
                    closeLoadingDialog()
                    showError(json, bean)
                }

            }, true
        )
    }

    //   OSS上传
    private fun upLoad(images: List<OssImage>?) {
        val dialog = showLoadingDialog(true, false)
        // Cancelling the loading dialog also cancels the OSS transfers still in progress.
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }


        ossHelper.upLoadList(images, object : UpLoadListener {

            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {

                if (!success) {
                    this@TopicReplyPostUI.showToast(R.string.service_error)
                    // The listener is cleared before cancel, so closing the dialog after a failed
                    // upload doesn't call ossHelper.cancel.
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }

                // Each uploaded file's key, such as img1Url or videoUrl, now maps to its remote
                // path in postmap.
                urlList?.forEach {
                    postmap?.set(it.key, it.remotePath!!)
                    Log.e("UPimage", it.remotePath!!)
                }

                AddAnswer()

            }
        })
    }

}
