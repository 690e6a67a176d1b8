/*
 * Runs the feedback screen: the user types a message, can pick a cover image and up to nine
 * gallery images, and then submits. When the gallery has data, submit first uploads the images
 * through OSSHelper. The upload callback adds the remote paths to the shared postmap and then
 * calls Post. With no gallery data, Post runs at once. Picker results come back through
 * onActivityResult and are routed by request code, either to the cover ImageView or to the gallery
 * adapter.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.base.library.showError
import com.base.library.showToast
import com.base.library.bean.BaseBean
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.isEmpty
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.mall.adapter.GalleryAddAdapter
import com.imagepicker.showImagePicker

class FeedbackUi : WhiteActionBarUI() {

    private lateinit var imageAdapter: GalleryAddAdapter
    private lateinit var ossHelper: OSSHelper
    /**
     * Rebuilt on every submit click and read by both the upload callback and Post, so it must be
     * filled before upLoad starts.
     */
    private var postmap: HashMap<String, Any>? = null
    /**
     * Request codes that let onActivityResult tell a cover pick from a gallery pick.
     */
    private val caseCoverCode = 1
    private val caseImageCode = 2


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_feedback)
        setNightStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "意见反馈")

        ossHelper = OSSHelper(this)
        //封面图
        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            // Asks for at most one image, so onActivityResult only reads index 0 for this code.
            this@FeedbackUi.showImagePicker(caseCoverCode, 1)
        }

        //增加图片
        findViewById<RecyclerView>(R.id.imageRecycler).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.imageRecycler).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.imageRecycler).addItemDecoration(
            GridDecoration(this).setSize(
                10f,
                10F
            )
        )
        // The adapter is capped at 9 images, and its click callback opens the picker with the
        // adapter's max and the value the adapter passes in.
        imageAdapter = GalleryAddAdapter(this, 9, R.mipmap.mall_gallery_add) {
            this@FeedbackUi.showImagePicker(caseImageCode, imageAdapter.max, it)
        }
        findViewById<RecyclerView>(R.id.imageRecycler).adapter = imageAdapter


        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            // With an empty message, the field's hint is shown as the toast text and nothing is
            // sent.
            if (findViewById<EditText>(R.id.mall_feedback).isEmpty()){
                showToast(findViewById<EditText>(R.id.mall_feedback).hint)
                return@setOnClickListener
            }
            postmap = HashMap<String, Any>()
            postmap?.set("content",findViewById<EditText>(R.id.mall_feedback).text.toString())
            // The `!!` throws when there is no login data, so submitting needs a logged-in user.
            postmap?.set("token",MyApplication.getLoginData()?.token!!)
            val urlList = ArrayList<OssImage>()
            // Keys are numbered from 1, so two images give the keys img1Url and img2Url.
            imageAdapter.datas?.forEachIndexed { index, s ->
                urlList.add(
                    OssImage(
                        "img${index+1}Url",
                        s
                    )
                )
            }
            // A non-null list goes through the upload first, and Post is then called from the
            // upload callback instead of here.
            if (imageAdapter.datas!=null){
                upLoad(urlList)
            }else{
                Post()
            }
        }


    }

    companion object {
        /**
         * The orderId may be null and is stored under the "OrderId" extra.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, FeedbackUi::class.java)
            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            val listImageBeans = data.getStringArrayListExtra("selectItems")
            if (requestCode == caseCoverCode) {
                GlideUtil.load(
                    this,
                    listImageBeans[0],
                    this@FeedbackUi.findViewById(R.id.ivIcon) as ImageView
                )
                // The picked path is kept as the view's content description.
                this@FeedbackUi.findViewById<ImageView>(R.id.ivIcon).setContentDescription(
                    listImageBeans[0]
                )
            } else if (requestCode == caseImageCode) {
                // The gallery contents are replaced by the new selection.
                imageAdapter.resetNotify(listImageBeans)
            }
        }
    }


    private fun Post() {
        // postmap (content, token and any image URLs) is passed to createUrl, and the request body
        // is an empty JsonObject.
        val http = HttpConfig.createUrl("http://www.service.example:8090/wenda/api/appComplaint/addFeedback", postmap)
        dialogJsonHttp(
            true, http, JsonObject(),
            { isSuccessful: Boolean, result: String ->
                val baseBean =
                    JsonUtil.getBean(result, BaseBean::class.java)
                // Success needs the transport to succeed, the body to parse into a BaseBean, and
                // httpCheck to pass. The server message is then shown and the screen closes.
                // Otherwise the loading dialog is closed and the error is shown.
                if (isSuccessful && baseBean != null && baseBean.httpCheck()) {
                    showToast(baseBean.getMessage())
                    finish()
                } else {
                    closeLoadingDialog()
                    showError(result, baseBean)
                }
            }, true
        )
    }


    private fun upLoad(urls: List<OssImage>) {
        val loadingDialog = showLoadingDialog(true, false)
        // Cancelling the loading dialog stops the OSS upload.
        loadingDialog.setOnCancelListener { dialog: DialogInterface? ->
            ossHelper.cancel()
            loadingDialog.resetCancelListener()
        }
        ossHelper.upLoadList(urls, object : UpLoadListener {
            override fun progress(count: Int, total: Int) {
                // For example, the second of three images shows "正在上传2/3".
                loadingDialog.setMessage("正在上传$count/$total")
            }

            override fun callback(
                isSuccessful: Boolean,
                urls: MutableList<OssImage>?, message: String
            ) {
                // On failure the dialog is dismissed and no feedback is posted.
                if (!isSuccessful) {
                    showToast(R.string.service_error)
                    loadingDialog.resetCancelListener()
                    loadingDialog.cancel()
                } else {
                    urls?.forEach {
                        // Each uploaded image's key, such as img1Url, is mapped to its remote
                        // path, so the URLs go out with the post.
                        postmap?.put(it.key,it.remotePath!!)
                    }
                    Post()
                }
            }
        })
    }
}
