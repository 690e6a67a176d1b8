/*
 * Lets a user edit an answer they already posted to a question: it loads the saved answer, shows
 * its text and media in a three-column grid, and sends the edited version back. Intent extras from
 * startUI carry the question id, the answer id and the question text. On send, local videos, audio
 * and images are first uploaded through OSSHelper, whose callback writes remote paths into the
 * adapter items before AddAnswer builds the request; with nothing local to upload, AddAnswer runs
 * at once. Unsent text is kept as a draft in preferences under a key built from the answer id,
 * saved on back press and cleared after a successful edit.
 */
package com.solvanex.fluentanswer.app

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.expansion.isEmpty
import com.base.library.showError
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.ui.BaseUI
import com.base.library.utils.FileUtils
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.utils.PreferenceUtils
import com.base.library.utils.SoftKeyInputHidWidget
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.adapter.LocalFileOssAdapter
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.bean.AnswerBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.MaterialTypeDialog
import com.imagepicker.showImagePicker
import com.imagepicker.showVideoPicker
import kotlinx.android.synthetic.main.ui_question_reply_post.*

class QuestionReplyPostEditUI : PostActionBarUI() {
    // Holds every media item of the answer, both remote ones loaded by getAnsInfo and local ones
    // picked here; posting reads only this list.
    private lateinit var adapter: LocalFileOssAdapter
    private var materialDialog: MaterialTypeDialog? = null
    private lateinit var ossHelper: OSSHelper
    // Query parameters for the edit request, rebuilt on each send tap, so AddAnswer relies on that
    // tap having run first.
    private var postmap:HashMap<String,Any>?=null
    // Request codes that tell onActivityResult which picker returned.
    private var imageCode: Int = 101
    private var videoCode: Int = 102
    private var audioCode: Int = 103
    // Number of remote items found by getAnsInfo.
    private var Imagesize: Int = 0
    // JSON body of the edit request; it lives as long as the activity, so a retry after a failed
    // send overwrites the same keys rather than starting empty.
    private val params: JsonObject = JsonObject()
    // Touches go to the base class's getSkipDispatchTouchEvent rather than the default dispatch.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.getSkipDispatchTouchEvent(ev)
    }

    @SuppressLint("SetTextI18n")
override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.ui_question_reply_post)
    SoftKeyInputHidWidget.assistActivity(this)
    findViewById<TextView>(R.id.tvTitle).text = "继续回答"
    findViewById<TextView>(R.id.btnPost).text = "发送"
    ossHelper = OSSHelper(this)
    findViewById<RecyclerView>(R.id.recycler).apply {
        layoutManager = GridLayoutManager(this@QuestionReplyPostEditUI, 3)
        addItemDecoration(GridDecoration(this@QuestionReplyPostEditUI).setSize(8f, 8f))
    }
    adapter = LocalFileOssAdapter(this) {
        //各种类型
        if (adapter.hasAudio() || adapter.hasVideo())
            showImagePicker(imageCode, adapter.maxSize, ArrayList(adapter.datas?.map { it.imagePath }.orEmpty()))
        else
            showMaterialTypeDialog()
    }
    findViewById<RecyclerView>(R.id.recycler).adapter = adapter
    tvQuestionTitle.text=intent.getStringExtra("MSG")
    btnPost.setOnClickListener {
        postmap=HashMap<String,Any>()
        // Sending is refused when both the text and the media list are empty; the field's hint is
        // reused as the toast.
        if (etReply.isEmpty() && adapter.datas.isNullOrEmpty()) {
            showToast(etReply.hint)
            return@setOnClickListener
        }
        params.addProperty("content", etReply.text.toString())
        // qusId and id go both into the JSON body and into the URL query.
        params.addProperty("qusId",intent.getStringExtra("ID"))
        params.addProperty("id",intent.getStringExtra("Answer"))
        postmap!!["qusId"]= intent.getStringExtra("ID")
        postmap!!["id"]= intent.getStringExtra("Answer")
        // Needs a logged-in session: a null login data or token throws here.
        params.addProperty("token",MyApplication.loginData?.token!!)
        val images = ArrayList<OssImage>()
        adapter.datas?.let {
            // The filter does two jobs: it queues local videos and audio for upload with the third
            // argument false (logged as thumbEnable), and keeps only images for the indexed loop;
            // paths starting with http are already remote and are not queued.
            for ((index, image) in it.filter {
                    val isImage = if (FileUtils.isVideoFile(it.imagePath)) {
                        if (it.imagePath.substring(0,4) != "http"){
                            Log.e("aaabb",it.imagePath)
                            images.add(OssImage("videoUrl", it.imagePath, false))
                        }
                        false
                    }else if (FileUtils.isAudioFile(it.imagePath)) {
                        if (it.imagePath.substring(0,4) != "http"){
                            images.add(OssImage("audioUrl", it.imagePath, false))
                        }
                        false
                    }else
                        true
                    isImage
                }.withIndex()) {
                LogUtil.i("测试测试", "index:$index -- path: $image")
                // The index counts every kept image, remote ones included, so keys follow grid
                // order: with a local video, a remote image and a local image, only the last is
                // queued, as img2Url.
                if (image.imagePath.substring(0,4)!= "http"){
                    images.add(OssImage("img${index+1}Url", image.imagePath))
                    Log.e("123456",image.imagePath)
                }
            }
        }
        for (img in images)
            LogUtil.i("测试测试", "images:${img.path} -- thumbEnable:${img.thumbEnable}")
        // Nothing local means the items already carry remote paths, so the request goes out
        // without an upload.
        if (images.size != 0){
            upLoad(images)
        }else{
            AddAnswer()
        }
    }
    //草稿箱
    if (!PreferenceUtils.getPrefString(this,"EditAnswerText" + intent.getStringExtra("Answer")).isNullOrEmpty()){
        etReply.setText(PreferenceUtils.getPrefString(this,"EditAnswerText" + intent.getStringExtra("Answer")))
    }
    //加载网络数据
    getAnsInfo()
}
    private fun getAnsInfo(){
        // The form stays hidden until the answer loads; on failure it stays hidden and only an
        // error is shown.
        contentView.visibility=View.GONE
        val ansparams= HashMap<String,Any>()
        ansparams.put("id",intent.getStringExtra("Answer"))
        dialogJsonHttp(true,HttpConfig.createUrl("http://www.qa-service.example:8090/wenda/api/appComplaint/queryAnswerApiById",ansparams),null, {
                success:Boolean,result:String->val info=JsonUtil.getBean(result, AnswerBean::class.java)
            if (success&&info!= null&&info.httpCheck()){
                contentView.visibility=View.VISIBLE
                if (etReply.isEmpty()) etReply.setText(info.result?.content)
                val oldImages = ArrayList<OssImage>()
                // Each stored URL becomes an item with an empty local path and the address in
                // remotePath; fileType is 0 for images, 1 for video and 2 for audio, the values
                // onActivityResult filters on.
                if (!info.result!!.videoUrl.isNullOrEmpty()){
                    val img=OssImage("videoUrl","")
                    img.remotePath=info.result!!.videoUrl!!
                    img.fileType="1"
                    oldImages.add(img)
                }
                if (!info.result!!.audioUrl.isNullOrEmpty()){
                    val img=OssImage("audioUrl","")
                    img.remotePath=info.result!!.audioUrl!!
                    img.fileType="2"
                    oldImages.add(img)
                }
                if (!info.result!!.img1Url.isNullOrEmpty()){
                    val img=OssImage("img1Url","")
                    img.remotePath=info.result!!.img1Url!!
                    img.fileType="0"
                    oldImages.add(img)
                }
                if (!info.result!!.img2Url.isNullOrEmpty()){
                    val img=OssImage("img2Url","")
                    img.remotePath=info.result!!.img2Url!!
                    img.fileType="0"
                    oldImages.add(img)
                }
                if (!info.result!!.img3Url.isNullOrEmpty()){
                    val img=OssImage("img3Url","")
                    img.remotePath=info.result!!.img3Url!!
                    img.fileType="0"
                    oldImages.add(img)
                }
                Imagesize=oldImages.size
                // The grid order is video, audio, then images 1 to 3.
                adapter.resetNotify(oldImages)

            }else showError(result, info)
        },true)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val items = data.getStringArrayListExtra("selectItems")
            if (requestCode == imageCode) {
                // A fresh image pick replaces all images: non-image items are kept and the
                // selection, which the picker received preselected, is appended with keys img1Url,
                // img2Url and so on in selection order.
                val newImages = ArrayList<OssImage>(adapter.datas.orEmpty().filter { it.fileType != "0" })
                Log.e("aaa",items.size.toString())
                // Since images were filtered out above, the none check compares only with the kept
                // video and audio paths.
                for ((index, str) in items.filter { path -> newImages.none { it.imagePath == path } }.withIndex()) {
                    val img=OssImage("img${index+1}Url",str)
                    img.fileType="0"
                    newImages.add(img)
                }
                adapter.resetNotify(newImages)
            } else if (requestCode == videoCode) {
                // The video picker is opened with a limit of 1, so only the first path is used.
                val path = items[0]
                    val img=OssImage("videoUrl",path)
                    Log.e("bbbb", img.imagePath)
                    img.fileType="1"
                adapter.addNotify(img)
            } else if (requestCode == audioCode) {
                Log.e("qqq", getPath(this, data.data!!).orEmpty())
                // The recorder returns a content URI, which is turned into a file path; when that
                // fails the result is ignored.
                val img=OssImage("audioUrl",getPath(this, data.data!!) ?: return)
                img.fileType="2"
                Log.e("aaaa", img.imagePath)
                adapter.addNotify(img)
            }
        }
    }

    // Reads the MediaStore DATA column from the first row for the URI; returns null when the query
    // gives no cursor, the cursor is empty or the column is absent, and closes the cursor before
    // returning.
    fun getPath(context: Context, uri: Uri): String? {
        val cursor: Cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null
        var result: String? = null
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA)

            if (index >= 0) result = cursor.getString(index)
        }
        cursor.close()
        return result
    }


    private fun showMaterialTypeDialog() {
        // The dialog is built once and reused; its callback reads adapter when a choice is made,
        // so the preselected paths stay current.
        if (materialDialog == null) {
            materialDialog = MaterialTypeDialog(this) {
                if (it=="Video")showVideoPicker(videoCode, 1)
                else if (it=="Audio"){
                    // Audio comes from the system sound recorder action, not from a file picker.
                    val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                    startActivityForResult(intent, audioCode)
                }
                else {
                    showImagePicker(imageCode, adapter.maxSize, ArrayList(adapter.datas?.map { it.imagePath }.orEmpty()))
                }
            }
        }
        materialDialog!!.show()
    }
    private fun AddAnswer(){
        adapter.datas?.let {
            for (img in it){
                // Items not marked isUp send only the file name after the last slash, or an empty
                // string when there is none, e.g. /sdcard/a/b.jpg gives b.jpg; items marked
                // uploaded send imagePath.
                if (img.isUp.not()){
                    val fileName = img.imagePath
                    val index = fileName.lastIndexOf('/')
                    val result = if (index != -1) {
                        fileName.substring(index + 1)
                    } else {
                        ""
                    }
                    params.addProperty(img.key,result)
                }else{
                    params.addProperty(img.key,img.imagePath)
                    Log.e("bbb",img.key+img.imagePath)
                }
                }
            }
        // image slots that no kept item holds are blanked
        for (i in 0 until 3) {
            if (adapter.datas!!.none { it.key == "img${i + 1}Url" })
                params.addProperty("img${i + 1}Url", "")
        }
        // Missing audio or video is sent as empty strings too, so every media key is present in
        // the body.
        if (!adapter.hasAudio())
            params.addProperty("audioUrl", "")
        if (!adapter.hasVideo())
            params.addProperty("videoUrl", "")
        postmap!!["token"]=MyApplication.loginData?.token!!
        // The body is params; the query carries qusId, id and token from postmap.
        dialogJsonHttp(true,HttpConfig.createUrl("http://www.qa-service.example:8090/wenda/api/appComplaint/editAnswer",postmap!!),params,{ success:Boolean,result:String->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                setResult(Activity.RESULT_OK)
                // A successful edit clears the draft so the next open starts from the server's
                // text.
                PreferenceUtils.setPrefString(this,"EditAnswerText" + intent.getStringExtra("Answer"),"")
                finish()
            } else{
                // Failure closes the loading dialog and stays on the screen, so the user can tap
                // send again.
                closeLoadingDialog()
                showError(result,bean)
            } },true)
    }
    private fun upLoad(images: MutableList<OssImage>) {
        // Cancelling the loading dialog stops the upload and then resets the cancel listener.
        val dialog = showLoadingDialog(true, false)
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
                    showToast(R.string.service_error)
                    // On failure the listener is reset before cancel, the same order as the
                    // user-cancel path, and the edit is not sent.
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // Returned items are matched to adapter items by key; an adapter item whose key
                // appears in no result keeps its old state.
                urlList?.let {
                    for (e in it) {
                        val key = e.key
                        val path = e.remotePath
                        adapter.datas?.forEach {
                            if (key == it.key) {
                                it.remotePath = path
                                it.isUp=true
                            }
                        }
                    }
                }
                // The edit is sent only after the upload reported success.
                AddAnswer()
            }
        })
    }
    override fun onBackPressed() {
        // Whatever the text field holds is saved as this answer's draft, even when empty, which
        // clears an earlier draft.
        PreferenceUtils.setPrefString(this,"EditAnswerText" + intent.getStringExtra("Answer"),etReply.text.toString())
        super.onBackPressed()
    }
    companion object {

        /**
         * A null requestCode starts the screen with code 0.
         */
        fun startUI(context: BaseUI, Id: String?, Answer:String?,MSG:String?, requestCode: Int? = null) {
            Intent(context, QuestionReplyPostEditUI::class.java).apply {
                putExtra("ID",Id)
                putExtra("Answer",Answer)
                putExtra("MSG",MSG)
                context.startActivityForResult(this, requestCode ?: 0)
            }
        }
    }
}
