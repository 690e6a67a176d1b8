/*
 * Lets the user file a complaint made of text, an optional reason picked from a list fetched from
 * the server, and gallery images. On submit the click handler builds postmap with content, token
 * and reason. If the gallery adapter holds data, the images are uploaded through OSSHelper first
 * and each remote path is merged into postmap before Post sends it. The reason list is fetched on
 * the first picker open, and later opens reuse the filled dialog. Picker results return through
 * onActivityResult, told apart by request codes 1 and 2.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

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
import com.solvanex.fluentanswer.bean.ComplaintListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.mall.adapter.GalleryAddAdapter
import com.imagepicker.showImagePicker
import kotlinx.android.synthetic.main.ui_mall_complaint.*

class ComplaintUi : WhiteActionBarUI() {

    companion object {
        /**
         * The optional order id travels as the "OrderId" extra and is null when omitted.
         */
        fun start(context: Context, orderId: String? = null) {
            val intent = Intent(context, ComplaintUi::class.java)
            intent.putExtra("OrderId", orderId)
            context.startActivity(intent)
        }
    }

    private lateinit var ossHelper: OSSHelper
    // Set to true only after the reason list loads successfully; it decides whether
    // showReasonPicker shows the dialog or fetches first.
    private var load: Boolean = false
    private var singleDialog: SingleDialog<ComplaintListBean.ComplaintType>? = null
    // Request codes separate picker results in onActivityResult: 1 for the single cover image, 2
    // for the gallery.
    private val caseCoverCode = 1
    private var reasonId: String? = null
    // Shared by the submit handler, the upload callback and Post, which read and fill it in that
    // order.
    private var postmap:HashMap<String,Any>? = null

    private lateinit var imageAdapter: GalleryAddAdapter
    private val caseImageCode = 2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_complaint)
        setNightStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "投诉")
        ossHelper = OSSHelper(this)
        ivIcon.setOnClickListener { showImagePicker(caseCoverCode, 1) }


        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration(this).setSize(10f, 10f))
        // The gallery holds at most 9 images; tapping the add item reopens the picker with the
        // adapter's max and the current list.
        imageAdapter = GalleryAddAdapter(this, 9, R.mipmap.mall_gallery_add, { list ->
            showImagePicker(caseImageCode, imageAdapter.max, list)
        })
        imageRecycler.adapter = imageAdapter

        btn_submit.setOnClickListener {
            // A fresh map on each tap keeps image keys from an earlier attempt out of the new
            // request.
            postmap = hashMapOf<String,Any>()
            if (mall_feedback.isEmpty()){
                showToast(mall_feedback.hint)
                return@setOnClickListener
            }
            postmap?.set("content",mall_feedback.text.toString())
            postmap?.set("token",MyApplication.loginData!!.token!!)
            postmap?.set("reason",reasonId?:"")
            val imageList = ArrayList<OssImage>()
            // Keys count from 1, so the third image becomes img3Url.
            imageAdapter.datas?.forEachIndexed { index, s ->
                imageList.add(OssImage("img${index + 1}Url", s))
            }
            // Only a null list skips uploading; a non-null list goes through upLoad even when it
            // is empty.
            if (imageAdapter.datas == null){
                Post()
            }else{
                upLoad(imageList)
            }
        }
        btn_complaint_reason.setOnClickListener {
            showReasonPicker()
        }

    }

    /*
    * 投诉原因选择弹窗
    * */
    private fun showReasonPicker() {
        // The dialog is built once; its selection callback updates the button text and stores
        // reasonId.
        if (singleDialog == null) {
            singleDialog = SingleDialog(this) {
                btn_complaint_reason.text = it.reason
                if (it.id == null) {
                    throw NullPointerException()
                }else{
                    reasonId = it.id
                }
            }
        }
        if (load){
            singleDialog!!.show()
        }else{
            getType()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes read the "selectItems" list; the cover branch uses only its first
        // path and keeps it in contentDescription.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val images = data.getStringArrayListExtra("selectItems")
            if (requestCode == caseCoverCode) {
                GlideUtil.load(this, images[0], ivIcon)
                ivIcon.contentDescription = images[0]
            } else if (requestCode == caseImageCode) {
                imageAdapter.resetNotify(images)
            }
        }
    }

    //远程获取投诉原因数据
    private fun getType(){
        val map: HashMap<String, Any> = hashMapOf()
        // Only the first page of 10 reasons is requested.
        map["pageNo"] = "1"
        map["pageSize"] = 10.toString()

        dialogJsonHttp(
            true, HttpConfig.createUrl("http://api.example:8090/wenda/api/appComplaint/list", map), null, { isOk, json ->
                val result = JsonUtil.getBean(json, ComplaintListBean::class.java)
                // On success the flag is set, the dialog is filled and shown; any failed check
                // closes the loading dialog and reports the error instead.
                if (!isOk || result == null || !result.httpCheck() || result.result == null) {
                    closeLoadingDialog()
                    showError(json, result)
                }else{
                    load = true
                    singleDialog?.setData("请选择投诉原因", result.result!!.records)
                    singleDialog!!.show()
                }

            }, true)

    }

    private fun Post() {
        // Post also runs from the asynchronous upload callback, so the text is checked again at
        // send time.
        if (mall_feedback.isEmpty()){
            showToast(mall_feedback.hint)
            return
        }

        dialogJsonHttp(
            true, HttpConfig.createUrl("http://api.example:8090/wenda/api/appComplaint/add", postmap), JsonObject(), { isOk, json ->
                val result = JsonUtil.getBean(json, BaseBean::class.java)
                if (!isOk || result == null || !result.httpCheck()) {
                    closeLoadingDialog()
                    showError(json, result)
                } else {
                    showToast(result.getMessage())
                    finish()
                }
            }, true)
    }

    private fun upLoad(imageList: List<OssImage>) {
        val dialog = showLoadingDialog(true, false)
        // Cancelling the loading dialog stops the OSS upload, so no partial post follows.
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(imageList, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                // Shows progress such as "正在上传2/3" as each image finishes.
                dialog.message = "正在上传$successCount/$count"
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // A failed upload shows an error, dismisses the dialog and posts nothing.
                if (!success) {
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                // Each uploaded image's key, for example img1Url, is set to its remote path before
                // the post is sent.
                urlList?.forEach {
                    postmap?.set(it.key,it.remotePath!!)
                }
                Post()
            }
        })
    }

}
