/*
 * A question-posting screen: the user enters a title, an optional description, an optional reward
 * and attached media, then submits. On post, the adapter's files are split by type into OssImage
 * entries and uploaded through OSSHelper. The returned remote paths are merged into postmap, and
 * addQuestions then sends the request. postmap is rebuilt on each post tap and shared by the click
 * handler, the upload callback and addQuestions, so the upload finishes before the request is
 * built. Picker and recorder results come back through onActivityResult, told apart by the three
 * request codes.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.utils.FileUtils
import com.base.library.utils.JsonUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.adapter.LocalFileAdapter
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.PostActionBarUI
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.BountyDialog
import com.solvanex.fluentanswer.dialog.MaterialTypeDialog
import com.solvanex.fluentanswer.mine.ui.MyQuestionUI
import com.imagepicker.showImagePicker
import com.imagepicker.showVideoPicker
import kotlinx.android.synthetic.main.ui_question_post.*

class QuestionPostUI : PostActionBarUI() {
    // Assigned in onCreate, before any upload or cancel can reach it.
    private lateinit var ossHelper: OSSHelper
    private var bountyDialog: BountyDialog? = null
    private var materialDialog: MaterialTypeDialog? = null

    // Request parameters; null until the first post tap, then replaced by a new map on every tap.
    private var postmap: HashMap<String,Any>? = null

    private lateinit var adapter: LocalFileAdapter
    private val params = JsonObject()
    // Request codes used to tell picker and recorder results apart in onActivityResult.
    private var imageCode = 101
    private var videoCode = 102
    private var audioCode = 103

    // Set only by the bounty dialog when the amount is above zero; read with !! only while
    // btnBounty is selected, which is set in that same branch.
    private var rewardAmt : Number? = null

    companion object {
        /**
         * enable decides whether the description field starts expanded; a non-null goodsId
         * switches qusType to "1" and is sent as goodsId.
         */
        fun startUI(context: Context, enable: Boolean = false,goodsId: String? = null) {
            val intent = Intent(context, QuestionPostUI::class.java).apply {
                putExtra("Enable", enable)
                putExtra("GoodsId", goodsId)
            }
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_question_post)
        SoftKeyInputHidWidget.assistActivity(this)
        tvTitle.text = "我要提问"

        ossHelper = OSSHelper(this)

        goods_card.visibility = View.GONE     // 商品
        if (intent.getBooleanExtra("Enable", false)) {
            describeLayout.visibility = View.VISIBLE         // 描述
            btnDescribeEnable.visibility = View.GONE
        } else {
            describeLayout.visibility = View.GONE
            btnDescribeEnable.visibility = View.VISIBLE
        }

        recycler.layoutManager = GridLayoutManager(this, 3)
        recycler.addItemDecoration(GridDecoration(this).setSize(8f, 8f))
        // Add-item callback: once an audio or video item is attached, only the image picker is
        // offered; otherwise the user picks a material type first.
        adapter = LocalFileAdapter(this@QuestionPostUI, {
            if (adapter.hasAudio() || adapter.hasVideo()) {
                showImagePicker(this@QuestionPostUI, imageCode, adapter.maxSize, adapter.datas)
            } else {
                showMaterialTypeDialog()
            }
        })
        recycler.adapter = adapter
        btnBounty.setOnClickListener { showBountyDialog() }     // 赏金

        btnDescribeEnable.setOnClickListener {
            it.visibility = View.GONE
            describeLayout.visibility = View.VISIBLE
        }
        btnPost.setOnClickListener {
                // A fresh map on each tap drops keys from an earlier attempt, including uploaded
                // URLs.
                postmap = HashMap()

            // The title is required; the toast shows the field's hint and nothing is sent.
            if (etTitle.isEmpty()) {
                showToast(this, etTitle.hint)
                return@setOnClickListener
            }
                postmap!!["title"] = etTitle.text.toString()

            if (!etDescription.isEmpty()) {
                postmap!!["content"] = etDescription.text.toString()
            }
                postmap!!["hadReward"] = if (btnBounty.isSelected) "1" else "0"

                if (btnBounty.isSelected) {     // 是否添加赏金

                    postmap!!["rewardAmt"] = rewardAmt!!
                }
                // The !! requires a logged-in session with a token.
                postmap!!["token"] = MyApplication.loginData?.token!!

                if (intent.getStringExtra("GoodsId") != null) {
                    postmap!!["qusType"] = "1"
                    postmap!!["goodsId"] = intent.getStringExtra("GoodsId")
                } else {
                    postmap!!["qusType"] = "0"
                }

                // filter removes video and audio files, adding them under videoUrl and audioUrl
                // with false as the third argument. The remaining images are numbered from 1.
                // Example: [a.jpg, v.mp4, b.png] yields videoUrl, then img1Url for a.jpg and
                // img2Url for b.png.
                val list = ArrayList<OssImage>()
                adapter.datas?.filter {
                    when {
                        FileUtils.isVideoFile(it) -> {
                            list.add(OssImage("videoUrl", it, false))
                            return@filter false
                        }
                        FileUtils.isAudioFile(it) -> {
                            list.add(OssImage("audioUrl", it, false))
                            return@filter false
                        }
                        else -> true
                    }
                }?.forEachIndexed { index, s ->
                    list.add(OssImage("img${index + 1}Url", s))
                }
            // A non-null but empty list still goes through upLoad; only a null list posts
            // directly.
            if (adapter.datas != null) {

                upLoad(list)
            } else {

                addQuestions()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results without data, leave the attachments unchanged.
        if (resultCode == RESULT_OK && data != null) {
            val list = data.getStringArrayListExtra("selectItems")
            when (requestCode) {
                // The image picker was given adapter.datas as the current selection and returns
                // the full selection, so the list is replaced rather than appended to.
                imageCode -> {
                    adapter.resetNotify(list)
                }
                videoCode -> {
                    // The video picker was opened with a limit of 1, so only the first path is
                    // taken.
                    adapter.addNotify(list!![0])
                }
                // The sound recorder returns a content Uri in data.data, which is resolved to a
                // file path before adding.
                audioCode ->{
                        Log.e("qqq" ,getPath(this,data.data!!))
                    adapter.addNotify(getPath(this,data.data!!))
                }
            }
        }
    }
    // Queries the Uri and reads the audio DATA column of the first row; returns null when the
    // query yields no cursor or no rows, and closes the cursor before returning.
    fun getPath(context: Context, uri: Uri): String? {
        val cursor = context.contentResolver.query(uri, null, null, null, null)
            ?: return null
        val path = if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)) else null
        cursor.close()
        return path
    }

    //dialog
    private fun showBountyDialog() {
        // Created once on first use and reused for later taps.
        if (bountyDialog == null) {
            bountyDialog = BountyDialog(this, {

                // A zero or negative amount deselects the button but leaves rewardAmt at its
                // previous value, which posting ignores while the button is deselected.
                if (it > 0) {
                    btnBounty.isSelected = true
                    btnBounty.text = "悬赏¥${it}元"
                    rewardAmt = it
                } else {
                    btnBounty.isSelected = false
                    btnBounty.text = "我要悬赏"
                }
            })
        }
        bountyDialog?.show()
    }

    // Created lazily; "Audio" launches the system recorder, "Video" the single-video picker, and
    // any other choice the image picker.
    private fun showMaterialTypeDialog() {
        if (materialDialog == null) {
            materialDialog = MaterialTypeDialog(this) {
                when (it) {
                    "Audio" -> {
                        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                       startActivityForResult(intent,audioCode)
                    }
                    "Video" -> {
                        showVideoPicker(this, videoCode, 1)
                    }
                    else -> {
                        showImagePicker(this, imageCode, adapter.maxSize, adapter.datas)
                    }
                }
            }
        }
        materialDialog?.show()
    }

    private fun addQuestions() {

        // postmap is handed to createUrl and the body is an empty JsonObject. The response is
        // parsed as LoginBean; a failed call, a null bean, a failed httpCheck or a null result
        // closes the loading dialog and shows the error. On success the screen finishes, and
        // MyQuestionUI receives the message only when code is "100".
        dialogJsonHttp(true, HttpConfig.createUrl("http://api.qa-service.example:8090/wenda/api/appQuestions/add", postmap), JsonObject(), { isOk, json ->
            val bean = JsonUtil.getBean(json, LoginBean::class.java)
            if (!isOk || bean == null || !bean.httpCheck() || bean.result == null) {
                closeLoadingDialog()
                showError(this, json, bean)
                return@dialogJsonHttp
            }
            finish()
            if(bean.code =="100"){
                MyQuestionUI.startUI(this,bean.getMessage())
            }else{
                openUI(MyQuestionUI::class.java)
            }
        }, true)
    }

    private fun upLoad(images: List<OssImage>) {
        // Cancelling the loading dialog cancels the OSS upload and resets the cancel listener.
        val dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                // Shows uploaded versus total, e.g. 2/3.
                dialog.setMessage("正在上传$successCount/$count")
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // On failure a toast is shown, and the listener is reset before cancel() closes
                // the dialog.
                if (!success) {
                    showToast(this@QuestionPostUI, R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // Each uploaded entry's key maps to its remote path, e.g. img1Url to the stored
                // URL, so addQuestions sends them as parameters.
                urlList?.forEach {
                    postmap?.put(it.key, it.remotePath!!)
                    Log.e("UPimage", it.remotePath!!)
                }

                addQuestions()
            }
        })
    }
    override fun onBackPressed() {
        super.onBackPressed()

    }

}
