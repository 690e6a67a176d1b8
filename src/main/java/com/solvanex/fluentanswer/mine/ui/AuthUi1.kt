/*
 * Runs an identity-verification screen where the user supplies a photo of each side of an ID card
 * and submits them to the server. On start it asks the server for any existing record and stores
 * it in entBean; that record's audit status decides whether editing is locked and which remote
 * image names can be reused. Picking a photo records its local path in the view's content
 * description and clears the matching remote URL in entBean. On submit, UpImage fills the shared
 * postmap with reused file names, upLoad adds freshly uploaded paths, and Post adds the token and
 * sends it.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import com.base.library.bean.BaseBean
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.EntBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.imagepicker.showImagePicker
import kotlinx.android.synthetic.main.ui_mall_auth_1.*

class AuthUi1 : WhiteActionBarUI() {

    // Request parameters for one submission; UpImage replaces it with a fresh map, and upLoad's
    // callback and Post add to it before the request is sent.
    private var postmap: HashMap<String, Any?>? = null
    private lateinit var ossHelper: OSSHelper
    // Last record returned by queryIdById; stays null until that query succeeds, in which case
    // both photos must be picked before submitting.
    private var entBean: EntBean? = null
    // Request codes passed to the picker so onActivityResult can tell which side the returned
    // image belongs to.
    private val caseCoverCode = 1
    private val caseImageCode = 2
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_auth_1)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "身份认证")
        titleHelper.setActionBarLine(true)
        ivFront.setOnClickListener { showImagePicker(caseCoverCode, 1) }
        ivOtherSide.setOnClickListener { showImagePicker(caseImageCode, 1) }
        btn_submit.setOnClickListener {
            UpImage()
        }
        ossHelper = OSSHelper(this)
        // Loads the existing verification record so the photos and button state match the server
        // before the user acts.
        queryIdById()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Only the first returned path is used for either side.
            val selectItems = data.getStringArrayListExtra("selectItems")
            if (requestCode == caseCoverCode) {
                GlideUtil.loadRound(this, selectItems[0], ivFront, 5f)
                auth_add1.visibility = View.GONE
                auth_tv1.visibility = View.GONE
                // The content description doubles as storage for the local file path; UpImage
                // reads it back and treats null as no photo picked.
                ivFront.setContentDescription(selectItems[0])
                // Clearing the remote URL marks this side as changed, so UpImage uploads the new
                // file instead of reusing the old server name.
                entBean?.result?.img1Url = null
            } else if (requestCode == caseImageCode) {
                GlideUtil.loadRound(this, selectItems[0], ivOtherSide, 5f)
                auth_add2.visibility = View.GONE
                auth_tv2.visibility = View.GONE
                ivOtherSide.setContentDescription(selectItems[0])
                entBean?.result?.img2Url = null
            }
        }
    }

    private fun Post() {
        // Requires a logged-in user: the !! throws if there is no login data or token.
        postmap?.put("token", MyApplication.getLoginData()?.token!!)
        // postmap is passed to createUrl along with the endpoint, while the JSON body is an empty
        // object.
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.app-server.example:8090/wenda/api/appCert/addIdCert", postmap), JsonObject(), { success: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, BaseBean::class.java)
            // Any transport failure, unparsable body or failed httpCheck closes the loading dialog
            // and reports the raw result; only success closes the screen.
            if (!success || bean == null || !bean.httpCheck()) {
                closeLoadingDialog()
                showError(result, bean)
            } else {
                showToast(bean.getMessage())
                finish()
            }
        }, true)
    }

    private fun UpImage() {

        //  上传图片
        postmap = HashMap()
        // Both photos are required unless the record's status is "-1", where the earlier images
        // from the server can stand in for any side not re-picked.
        if (ivFront.contentDescription == null && entBean?.result?.auditStatus!="-1") {
            showToast("请上传人像页")
            return
        }
        if (ivOtherSide.contentDescription == null&& entBean?.result?.auditStatus!="-1") {
            showToast("请上传国徽页")
            return
        }
        showLoadingDialog(false, false)
        // Four cases by which remote URLs remain: a side whose URL is empty (never stored or
        // cleared after a new pick) is uploaded, and a side with a URL is reused by file name.
        if (entBean?.result?.img1Url.isNullOrEmpty()) {
            if (entBean?.result?.img2Url.isNullOrEmpty()) {

                //  图片都需要加入
                val imageFiles = ArrayList<OssImage>()
                        imageFiles.add(OssImage("img1Url", ivFront.contentDescription.toString()))
                        imageFiles.add(OssImage("img2Url", ivOtherSide.contentDescription.toString()))
                upLoad(imageFiles)
            } else {

                //  只需要加入图片1的数据

                val img2 = entBean?.result?.img2Url!!
                // Sends only the part after the last slash, so a URL ending in "dir/b.jpg" gives
                // "b.jpg"; a URL with no slash gives an empty name.
                val index = img2.lastIndexOf('/')
                val img2Name = if (index != -1) img2.substring(index + 1) else ""
                postmap?.put("img2Url",img2Name)
                val imageFiles = ArrayList<OssImage>()
                imageFiles.add(OssImage("img1Url", ivFront.contentDescription.toString()))
                upLoad(imageFiles)
            }
        } else {
            if (entBean?.result?.img2Url.isNullOrEmpty()) {
                //  只需要加入图片2的数据
                val img1 = entBean?.result?.img1Url!!
                val index = img1.lastIndexOf('/')
                val img1Name = if (index != -1) img1.substring(index + 1) else ""
                postmap?.put("img1Url",img1Name)
                val imageFiles = ArrayList<OssImage>()
                imageFiles.add(OssImage("img2Url", ivOtherSide.contentDescription.toString()))
                upLoad(imageFiles)
            } else {
                // Neither side changed, so nothing is uploaded and the stored file names are
                // posted directly.
                val img1 = entBean?.result?.img1Url!!
                val img2 = entBean?.result?.img2Url!!
                val index = img1.lastIndexOf('/')
                val index2 = img2.lastIndexOf('/')
                val img1Name = if (index != -1) img1.substring(index + 1) else ""
                val img2Name = if (index2 != -1) img2.substring(index2 + 1) else ""
                postmap?.put("img1Url",img1Name)
                postmap?.put("img2Url",img2Name)
                Post()
            }

        }
    }

    private fun upLoad(images: List<OssImage>) {
        // A cancelable dialog replaces the earlier non-cancelable one; cancelling it stops the OSS
        // transfer and then resets the listener.
        val alertDialog = showLoadingDialog(true, false)
        alertDialog.setOnCancelListener {
            ossHelper.cancel()
            alertDialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(other: Int, curr: Int) {
                // Shows the two counts reported by the helper in the order it passes them.
                alertDialog.setMessage("正在上传$other/$curr")
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // On failure the listener is reset before cancel, so closing the dialog does not
                // also call ossHelper.cancel; no request is sent.
                if (!success) {
                    showToast(R.string.service_error)
                    alertDialog.resetCancelListener()
                    alertDialog.cancel()
                    return
                }
                if (urlList != null) {
                    for (image in urlList) {
                        // Each uploaded image's key ("img1Url" or "img2Url") maps to its remote
                        // path, joining any reused name already put in postmap by UpImage.
                        postmap?.put(image.key, image.remotePath!!)
                        Log.e("UPimage", image.remotePath!!)
                    }
                }
                Post()
            }
        })
    }

    //根据用户id查询认证信息
    private fun queryIdById() {
        val hashMap = HashMap<String,Any?>()
         // Same token precondition as Post: the !! throws if no one is logged in.
         hashMap.put("token",MyApplication.getLoginData()?.token!!)
        dialogJsonHttp(true, HttpConfig.createUrl("http://www.app-server.example:8090/wenda/api/appCert/queryIdById",hashMap), null, { success: Boolean, result: String ->
            val bean = JsonUtil.getBean(result, EntBean::class.java)
            // Double negation: this branch runs only when the request succeeded, the body parsed
            // and httpCheck passed.
            if (!(!success || bean == null || !bean.httpCheck())) {
                    // Stored even when result is null, in which case auditStatus reads as null and
                    // both photos are required on submit.
                    entBean=bean
                    if (bean.result!=null){
                        when(bean.result?.auditStatus){
                            "0"->{
                                btn_submit.setText("审核中")
                                ivFront.isEnabled=false
                                ivOtherSide.isEnabled=false
                                GlideUtil.loadRound(this, bean.result!!.img1Url, ivFront, 5f)
                                GlideUtil.loadRound(this, bean.result!!.img2Url, ivOtherSide, 5f)
                                btn_submit.isEnabled=false
                                auth_add1.visibility=View.GONE
                                auth_tv1.visibility=View.GONE
                                auth_add2.visibility=View.GONE
                                auth_tv2.visibility=View.GONE
                            }
                            "1"->{
                                btn_submit.setText("已认证")
                                ivFront.isEnabled=false
                                ivOtherSide.isEnabled=false
                                GlideUtil.loadRound(this, bean.result!!.img1Url, ivFront, 5f)
                                GlideUtil.loadRound(this, bean.result!!.img2Url, ivOtherSide, 5f)
                                btn_submit.isEnabled=false
                                auth_add1.visibility=View.GONE
                                auth_tv1.visibility=View.GONE
                                auth_add2.visibility=View.GONE
                                auth_tv2.visibility=View.GONE
                            }
                            "-1"->{
                                btn_submit.setText("重新提交")
                                GlideUtil.loadRound(this, bean.result!!.img1Url, ivFront, 5f)
                                GlideUtil.loadRound(this, bean.result!!.img2Url, ivOtherSide, 5f)
                                auth_add1.visibility=View.GONE
                                auth_tv1.visibility=View.GONE
                                auth_add2.visibility=View.GONE
                                auth_tv2.visibility=View.GONE
                            }
                        }
                    }
            }else{
                // A failed lookup leaves entBean null, so the form behaves as a first-time
                // submission.
                closeLoadingDialog()
                showError(result, bean)
            }
        },true)
    }



    companion object {
        /**
         * Opens this screen from any Context; no extras are needed because the record is fetched
         * by token.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthUi1::class.java))
        }
    }
}
