/*
 * Lets a logged-in user submit two images for enterprise certification and shows the state of any
 * earlier submission. On creation, queryEntById loads the stored record, and its audit status
 * decides which images are shown, whether they can be changed and what the submit button says.
 * Submitting runs GetUserInfo, then UpImage, then upLoad (only for images that changed), then
 * Post, so each request starts from the previous one's callback. Picked local paths live in each
 * ImageView's content description, and entBean's stored URLs are cleared per slot to mark which
 * images must be uploaded again.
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
import com.solvanex.fluentanswer.bean.PersonalBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.imagepicker.showImagePicker
import kotlinx.android.synthetic.main.ui_mall_auth_2.*

class AuthUi2 : WhiteActionBarUI() {
    // Last successful queryEntById result; while null, UpImage treats both slots as having no
    // stored image, so both picked images must be uploaded.
    private var entBean: EntBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_auth_2)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "企业认证")
        titleHelper.setActionBarLine(true)
        // Must run before any upload, since ossHelper is lateinit and upLoad uses it
        // unconditionally.
        ossHelper = OSSHelper(this)

        ivFront.setOnClickListener {
            // The request code tells onActivityResult which slot, front or other side, the picked
            // image fills.
            showImagePicker(caseCoverCode, 1)
        }
        ivOtherSide.setOnClickListener {
            showImagePicker(caseImageCode, 1)
        }
        btn_submit.setOnClickListener {

            // Submission is gated on the server-side company name; only a non-empty name lets
            // GetUserInfo continue to UpImage.
            GetUserInfo()
        }
        queryEntById()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves the slot and its stored URL unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val imagePaths =
                data.getStringArrayListExtra("selectItems")

            when (requestCode) {
                caseCoverCode -> {
                    GlideUtil.loadRound(
                        this,
                        imagePaths[0],
                        ivFront,5f
                    )
                    auth_add1.setVisibility(View.GONE)
                    auth_tv1.setVisibility(View.GONE)
                    // The content description holds the picked local path; UpImage checks it for
                    // null and later reads it as the file to upload.
                    ivFront.setContentDescription(imagePaths!![0])
                    // Clearing the stored URL makes UpImage upload this slot again instead of
                    // reusing the server's image name.
                    entBean?.result?.img1Url = null
                }
                caseImageCode -> {
                    GlideUtil.loadRound(
                        this,
                        imagePaths[0],
                        ivOtherSide,5f
                    )
                    auth_add2.setVisibility(View.GONE)
                    auth_tv2.setVisibility(View.GONE)
                    ivOtherSide.setContentDescription(imagePaths!![0])
                    entBean?.result?.img2Url = null
                }
            }
        }
    }


    // Sends the token and whatever image names postmap already holds; on success it shows the
    // server message and closes the screen, and on failure it closes the loading dialog so the
    // user can retry.
    private fun Post() {
        // postmap is filled by UpImage or the upload callback, so Post must only be reached
        // through them.
        postmap?.set("token",MyApplication.loginData?.token!!)
        dialogJsonHttp(
            true,
            HttpConfig.createUrl(
                "http://www.api-host.example:8090/wenda/api/appCert/addEntCert",
                postmap
            ),
            JsonObject(),
            { success: Boolean, result: String ->
                val bean =
                    JsonUtil.getBean(
                        result,
                        BaseBean::class.java
                    )
                if (success && bean != null && bean.httpCheck()) {
                    showToast(bean.getMessage())
                    finish()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            },
            true
        )
    }

    private lateinit var ossHelper: OSSHelper
    // Rebuilt at the start of each UpImage call, so names from a failed attempt are not carried
    // into the next one.
    private var postmap: HashMap<String, Any>?=null
    private val caseCoverCode = 1
    private val caseImageCode = 2
    // Validates both slots, then chooses one of four cases: upload both images, upload only the
    // first, upload only the second, or upload none and post directly.
    private fun UpImage() {
        postmap= HashMap<String, Any>()
        // With status "-1" the server images are shown without a content description, so the
        // empty-slot check is skipped there; with no record (entBean null) a missing pick stops
        // submission.
        if(ivFront.getContentDescription() == null&&entBean?.result?.auditStatus!="-1"){
            showToast("请上传营业执照")
            return
        }
        if(ivOtherSide.getContentDescription() == null&&entBean?.result?.auditStatus!="-1"){
            showToast("请上传企业资质证书")
            return
        }
        showLoadingDialog(false, false)
        // Both stored URLs are empty on a first submission or when both images were re-picked, so
        // both local files go to OSS.
        if(entBean?.result?.img1Url.isNullOrEmpty()&&entBean?.result?.img2Url.isNullOrEmpty()) {
            val urls = ArrayList<OssImage>()
            urls.add(OssImage("img1Url",ivFront.contentDescription.toString()))
            urls.add(OssImage("img2Url",ivOtherSide.contentDescription.toString()))
            upLoad(urls)
        }else {
            if(entBean?.result?.img1Url.isNullOrEmpty()){
                val img2Url = entBean?.result?.img2Url!!.substringAfterLast('/', "")
                postmap?.set("img2Url", img2Url)
                val urls = ArrayList<OssImage>()
                urls.add(OssImage("img1Url", ivFront.contentDescription.toString()))
                upLoad(urls)
            }else if(entBean?.result?.img2Url.isNullOrEmpty()){
                val img1Url = entBean?.result?.img1Url!!.substringAfterLast('/', "")
                postmap?.set("img1Url", img1Url)
                val urls = ArrayList<OssImage>()
                urls.add(OssImage("img2Url", ivOtherSide.contentDescription.toString()))
                upLoad(urls)
            }else{
                val img1Url = entBean?.result?.img1Url!!.substringAfterLast('/', "")
                val img2Url = entBean?.result?.img2Url!!.substringAfterLast('/', "")
                postmap?.set("img1Url", img1Url)
                postmap?.set("img2Url", img2Url)
                Post()
            }
        }

    }
    // Uploads the given images and, only when every upload succeeds, merges their remote paths
    // into postmap and calls Post.
    private fun upLoad(images: MutableList<OssImage>) {
        val dialog =
            showLoadingDialog(true, false)
        // Cancelling the dialog stops the OSS upload in progress.
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                // Shows progress as done/total, e.g. 1 of 2 uploaded gives "正在上传1/2".
                dialog.message = "正在上传$successCount/$count"
            }

            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                if (success) {
                    if (urlList != null) {
                        for (url in urlList) {
                            // Each OssImage key is "img1Url" or "img2Url", so remote paths land
                            // under the same names that Post sends alongside names kept from
                            // stored URLs.
                            postmap?.set(url.key, url.remotePath!!)
                            Log.e("UPimage", url.remotePath!!)
                        }
                    }
                    Post()
                } else {
                    // On failure nothing is posted; postmap may hold partial entries, but UpImage
                    // replaces it on the next attempt.
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                }
            }
        })
    }

    // Loads the existing certification record into entBean and sets up the two image slots and the
    // submit button from its audit status.
    private fun queryEntById() {
        // Local map shadowing the field, so this query neither reads nor changes the submission
        // data.
        val postmap = HashMap<String, Any>()
        postmap["token"]=MyApplication.loginData?.token!!

        dialogJsonHttp(true,
            HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appCert/queryEntById", postmap), null,
            { success: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, EntBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    entBean=bean
                    // With no record the layout keeps its placeholders and an enabled button, i.e.
                    // the first-submission state.
                    if(entBean!!.result!=null){
                        // "-1" lets the user pick new images and resubmit; "0" and "1" disable
                        // both images and the button; any other status leaves the layout
                        // untouched.
                        when(entBean!!.result!!.auditStatus){
                            "-1"-> {
                                // Images are loaded but not written to the content descriptions,
                                // which is why UpImage relaxes its empty-slot checks for this
                                // status.
                                btn_submit.setText("重新提交")
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img1Url,
                                    ivFront,5f

                                )
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img2Url,
                                    ivOtherSide,5f
                                )
                                auth_add1.setVisibility(View.GONE)
                                auth_tv1.setVisibility(View.GONE)
                                auth_add2.setVisibility(View.GONE)
                                auth_tv2.setVisibility(View.GONE)
                            }
                            "0"->{
                                btn_submit.setText("审核中")
                                ivFront.setEnabled(false)
                                ivOtherSide.setEnabled(false)
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img1Url,
                                    ivFront,5f
                                )
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img2Url,
                                    ivOtherSide,5f
                                )
                                btn_submit.setEnabled(false)

                                auth_add1.setVisibility(View.GONE)
                                auth_tv1.setVisibility(View.GONE)
                                auth_add2.setVisibility(View.GONE)
                                auth_tv2.setVisibility(View.GONE)
                            }
                            "1"->{
                                btn_submit.setText("已认证")
                                ivFront.setEnabled(false)
                                ivOtherSide.setEnabled(false)
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img1Url,
                                    ivFront,5f
                                )
                                GlideUtil.loadRound(
                                    this@AuthUi2,
                                    entBean!!.result!!.img2Url,
                                    ivOtherSide,5f
                                )
                                btn_submit.setEnabled(false)

                                auth_add1.setVisibility(View.GONE)
                                auth_tv1.setVisibility(View.GONE)
                                auth_add2.setVisibility(View.GONE)
                                auth_tv2.setVisibility(View.GONE)
                            }
                        }
                    }

                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            }, true)
    }

    // Fetches the user profile and continues to UpImage only when the company name is non-empty.
    private fun GetUserInfo() {
        val postmap = HashMap<String, Any>()
        // Throws if there is no login data or token; the same holds in queryEntById and Post.
        postmap["token"]=MyApplication.loginData?.token!!

        dialogJsonHttp(true,
            HttpConfig.createUrl("http://www.api-host.example:8090/wenda/api/appUser/getUserInfo", postmap), JsonObject(),
            { success: Boolean, result: String ->
                val bean = JsonUtil.getBean(result, PersonalBean::class.java)
                if (success && bean != null && bean.httpCheck()) {
                    if (bean.result?.company.isNullOrEmpty())
                    showToast("请先填写公司名称")
                    else
                        UpImage()
                } else {
                    closeLoadingDialog()
                    showError(result, bean)
                }
            }, true)
    }
    companion object {

        /**
         * Starts the screen with no extras; everything it shows comes from queryEntById.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, AuthUi2::class.java))
        }
    }
}
