/*
 * Shows a form for submitting a job certification: company, post, a proof method and one proof
 * image. On open it fetches the user's last submission and either locks the form (status "0" or
 * "1") or pre-fills it for resubmission (status "-1"). Submitting validates the form and fills
 * `postmap`. A newly picked image is first uploaded through `OSSHelper`, and the returned remote
 * path is added to `postmap`. An already stored image is reduced to its file name. `Post()` then
 * sends everything as query parameters. `jobBean`, `certClass` and the `ivFront` content
 * description are shared state across these steps.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.solvanex.fluentanswer.bean.JobBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.AuthMethodDialog
import com.imagepicker.showImagePicker

class AuthUi3 : WhiteActionBarUI() {

    private val Code1 = 1
    private val Code2 = 2
    private val Code3 = 3

    /**
     * Launches this screen with a plain intent and no extras.
     */
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AuthUi3::class.java)
            context.startActivity(intent)
        }
    }

    private var jobBean: JobBean? = null
    /**
     * Request code passed to `showImagePicker` and matched in `onActivityResult` to know the
     * result belongs to the proof image.
     */
    private val caseCoverCode = 1
    /**
     * The proof method chosen in `AuthMethodDialog`, or restored from a rejected submission.
     * `Post()` sends "" when it is null.
     */
    internal var certClass: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_auth_3)
        setNightStatus()
        titleHelper.showBack(true,0)
        titleHelper.showTitle(true, "职业认证")
        titleHelper.setActionBarLine(true)

        findViewById<TextView>(R.id.auth_et_3).setOnClickListener {

            // The dialog is built on the first tap only and reused afterwards. Its callback stores
            // the choice and marks `auth_et_3` selected, which is the flag the validators check.
            if (authMethodDialog == null) {
                authMethodDialog = AuthMethodDialog(this){
                    certClass = it
                    findViewById<TextView>(R.id.auth_et_3).text = it
                    findViewById<TextView>(R.id.auth_et_3).isSelected = true
                }
            }
            authMethodDialog!!.show()
        }

        findViewById<ImageView>(R.id.ivFront).setOnClickListener {
            showImagePicker(caseCoverCode,1)
        }

        // Must be assigned before the submit button can reach `upLoad`, since `ossHelper` is
        // `lateinit`.
        ossHelper = OSSHelper(this)
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            UpImage()
        }

        // Starts unselected so validation fails until a method is picked or restored by
        // `queryPostById`.
        findViewById<TextView>(R.id.auth_et_3).isSelected = false
        queryPostById()
    }


    internal var authMethodDialog: AuthMethodDialog? = null

    /**
     * Rebuilt on every submit attempt, so values from a failed attempt never carry over.
     */
    private var postmap: HashMap<String, Any>? = null

    /**
     * Validates the form, then takes one of two paths. If the stored `img1Url` is empty, it
     * uploads the locally picked image and `Post()` runs from the upload callback. Otherwise it
     * reuses the stored image and calls `Post()` directly.
     */
    private fun UpImage() {
        postmap = HashMap()

        if (findViewById<EditText>(R.id.auth_et_1).text.isEmpty()){
            showToast(findViewById<EditText>(R.id.auth_et_1).hint)
            return
        }

        if (findViewById<EditText>(R.id.auth_et_2).text.isEmpty()){
            showToast(findViewById<EditText>(R.id.auth_et_2).hint)
            return
        }

        if (!findViewById<TextView>(R.id.auth_et_3).isSelected){
            showToast("请选择证明方式")
            return
        }

        // The content description holds the local path of a picked image and is null until one is
        // picked. A rejected submission ("-1") may go on without a new image because its stored
        // `img1Url` is reused.
        if (findViewById<ImageView>(R.id.ivFront).contentDescription == null){
            if (jobBean?.result?.auditStatus != "-1"){
                showToast("请上传证明图片")
                return
            }
        }

        showLoadingDialog(false, false)
        // `onActivityResult` clears `img1Url` when a new image is picked, so picking always leads
        // to the upload branch.
        if (jobBean?.result?.img1Url.isNullOrEmpty()) upLoad(ArrayList<OssImage>().apply {
            this.add(OssImage("img1Url", findViewById<ImageView>(R.id.ivFront).contentDescription.toString()))
        }) else {
            val strUrl: String = this.jobBean?.result?.img1Url!!
            var fileName: String? = ""
            var result = false

            // file name is everything after the last '/'
            for (i in strUrl.length - 1 downTo 0) {
                if (strUrl[i] == '/') {
                    fileName = strUrl.substring(i + 1)
                    result = true
                    break
                }
            }
            if (!result) {
                fileName = ""
            }

            postmap?.set("img1Url", fileName!!)
            Post()
        }
    }

    private lateinit var ossHelper: OSSHelper
    private fun upLoad(images : List<OssImage>) {
        // This loading dialog is cancelable. Cancelling it stops the upload and detaches the
        // listener so it cannot fire twice.
        val dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(successCount: Int, count: Int) {
                dialog.setMessage("正在上传$successCount/$count")
            }

            // On failure the dialog is closed and nothing is posted. On success each uploaded
            // image's remote path is stored in `postmap` under its key ("img1Url" here) before
            // posting.
            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                if (!success) {
                    this@AuthUi3.showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }
                urlList?.let {
                    it.forEach {
                        val imageUrl = it.remotePath!!
                        postmap?.set(it.key,imageUrl)
                        Log.e("UPimage", imageUrl)
                    }
                }
                Post()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled picks and results without data. Only the first selected path is used.
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectItems = data.getStringArrayListExtra("selectItems")


            when (requestCode) {
                caseCoverCode -> {
                    GlideUtil.loadRound(this@AuthUi3, selectItems[0], findViewById(R.id.ivFront), 5f)
                    findViewById<ImageView>(R.id.auth_add1).visibility = View.GONE
                    findViewById<TextView>(R.id.auth_tv1).visibility = View.GONE
                    // Stores the local path where `UpImage` later reads it.
                    findViewById<ImageView>(R.id.ivFront).contentDescription = selectItems[0]
                    jobBean?.result?.img1Url = null
                }
            }
        }
    }

    /**
     * Repeats the form checks because it also runs after an asynchronous upload. It then adds the
     * text fields and token to `postmap` and sends them in the URL with an empty JSON body.
     */
    private fun Post() {
        if (findViewById<EditText>(R.id.auth_et_1).text.length == 0){
            showToast(findViewById<EditText>(R.id.auth_et_1).hint)
            return
        }

        if (findViewById<EditText>(R.id.auth_et_2).text.length == 0){
            showToast(findViewById<EditText>(R.id.auth_et_2).hint)
            return
        }

        if (!findViewById<TextView>(R.id.auth_et_3).isSelected){
            showToast("请选择证明方式")
            return
        }

        // `!!` throws if there is no logged-in token.
        postmap?.set("token", MyApplication.loginData?.token!!)
        postmap?.set("company", findViewById<EditText>(R.id.auth_et_1).text.toString())
        postmap?.set("post", findViewById<EditText>(R.id.auth_et_2).text.toString())
        postmap?.set("certClass",certClass ?: "")
        val url = HttpConfig.createUrl("http://service.example:8090/wenda/api/appCert/addPostCert", postmap)

        dialogJsonHttp(true, url, JsonObject(),
                { success: Boolean, result: String ->
                    val bean = JsonUtil.getBean(result, BaseBean::class.java)

                    // A failed request or a failing `httpCheck` closes the loading dialog and
                    // keeps the screen open for another try. Success shows the server message and
                    // closes the screen.
                    if (!success || bean == null || !bean.httpCheck()) {
                        closeLoadingDialog()
                        showError(result, bean)
                        return@dialogJsonHttp
                    }

                    showToast(bean.getMessage())
                    finish()

                }, isCallbackInMainThread = true)
    }







    /**
     * 根据token查询上次提交的岗位认证信息
     */
    private fun queryPostById() {
        val postMap = HashMap<String,Any>()
        // `!!` throws here if the user has no login token, before any request is made.
        postMap["token"] = MyApplication.loginData?.token!!
        val url = HttpConfig.createUrl("http://service.example:8090/wenda/api/appCert/queryPostById", postMap)
        dialogJsonHttp(true,url,null,{ success, result ->
            val bean = JsonUtil.getBean(result,JobBean::class.java)

            if (!success || bean == null || !bean.httpCheck()){
                closeLoadingDialog()
                showError(result,bean)
                return@dialogJsonHttp
            }

            // Stored even when `result` is null, so `UpImage` then sees a null status and requires
            // a picked image.
            jobBean = bean

            if (bean.result == null) return@dialogJsonHttp

            // A status other than "0", "1" or "-1" leaves the form empty and editable.
            when(bean.result?.auditStatus){
                "0" -> {
                    // Pending review: fields, picker and submit button are disabled, so this
                    // screen cannot resubmit.
                    findViewById<TextView>(R.id.btn_submit).text = "审核中"

                    findViewById<EditText>(R.id.auth_et_1).isEnabled = false
                    findViewById<EditText>(R.id.auth_et_1).setText(bean.result?.company)

                    findViewById<EditText>(R.id.auth_et_2).isEnabled = false
                    findViewById<EditText>(R.id.auth_et_2).setText(bean.result?.post)

                    findViewById<TextView>(R.id.auth_et_3).isEnabled = false
                    findViewById<TextView>(R.id.auth_et_3).text = bean.result?.certClass

                    // `certClass` and the selection flag are not restored here, which is harmless
                    // because submit is disabled.
                    findViewById<ImageView>(R.id.ivFront).isEnabled = false

                    findViewById<TextView>(R.id.btn_submit).isEnabled = false

                    val imageUrl: String? = bean.result!!.img1Url

                    GlideUtil.loadRound(this,imageUrl,findViewById<ImageView>(R.id.ivFront),5f)
                    findViewById<ImageView>(R.id.auth_add1).visibility = View.GONE
                    findViewById<TextView>(R.id.auth_tv1).visibility = View.GONE
                }
                "1" -> {
                    // Same locked layout as "0", differing only in the button text.
                    findViewById<TextView>(R.id.btn_submit).text = "已认证"

                    findViewById<EditText>(R.id.auth_et_1).isEnabled = false
                    findViewById<EditText>(R.id.auth_et_1).setText(bean.result?.company)

                    findViewById<EditText>(R.id.auth_et_2).isEnabled = false
                    findViewById<EditText>(R.id.auth_et_2).setText(bean.result?.post)

                    findViewById<TextView>(R.id.auth_et_3).isEnabled = false
                    findViewById<TextView>(R.id.auth_et_3).text = bean.result?.certClass

                    findViewById<ImageView>(R.id.ivFront).isEnabled = false

                    findViewById<TextView>(R.id.btn_submit).isEnabled = false

                    val imageUrl: String? = bean.result!!.img1Url

                    GlideUtil.loadRound(this,imageUrl,findViewById<ImageView>(R.id.ivFront),5f)
                    findViewById<ImageView>(R.id.auth_add1).visibility = View.GONE
                    findViewById<TextView>(R.id.auth_tv1).visibility = View.GONE
                }
                "-1" ->{
                    // Rejected: fields stay editable, and the method is restored and marked
                    // selected so validation passes without choosing again. The stored image shows
                    // in the preview, but the content description stays null, so `UpImage` reuses
                    // the stored URL.
                    findViewById<TextView>(R.id.btn_submit).text = "重新提交"

                    findViewById<EditText>(R.id.auth_et_1).setText(bean.result?.company)
                    findViewById<EditText>(R.id.auth_et_2).setText(bean.result?.post)
                    findViewById<TextView>(R.id.auth_et_3).text = bean.result?.certClass
                    certClass = bean.result?.certClass
                    findViewById<TextView>(R.id.auth_et_3).isSelected = true
                    val imageUrl: String? = bean.result!!.img1Url
                    GlideUtil.loadRound(this,imageUrl,findViewById<ImageView>(R.id.ivFront),5f)
                    findViewById<ImageView>(R.id.auth_add1).visibility = View.GONE
                    findViewById<TextView>(R.id.auth_tv1).visibility = View.GONE
                }
            }
        },true)
    }



}
