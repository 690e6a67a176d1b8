/*
 * Lets the user pick one photo of a work document, preview it, upload it and return the uploaded
 * image's address to the calling screen. onCreate labels the placeholder from the "AuthType" extra
 * and wires the picker and submit buttons. onActivityResult previews the picked image and keeps
 * its file path in ivFront.contentDescription. UpImage reads that path back, posts the file and
 * finishes with RESULT_OK and an "ImageUrl" extra, so a picker result must arrive before a submit
 * can upload anything.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.base.library.bean.BaseBean
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.config.HttpConfig
import com.imagepicker.showImagePicker
import kotlinx.android.synthetic.main.ui_mall_auth_4.*
import java.io.File
import java.util.HashMap

/***
 *
 *   desc   : 职业认证界面
 */
class AuthUi4 : WhiteActionBarUI() {

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AuthUi4::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Request code shared by the picker call and onActivityResult, which is how a picker result is
     * routed to the front image.
     */
    private val caseCoverCode = 0x001

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_auth_4)
        setNightStatus()
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "职业认证")
        titleHelper.setActionBarLine(true)

        ivFront.setOnClickListener {
            // Tagged with caseCoverCode so onActivityResult can recognise this result.
            showImagePicker(caseCoverCode, 1)
        }

        // Only "1", "2" and "3" change the label, and any other or missing AuthType leaves the
        // layout's own text.
        when (intent.getStringExtra("AuthType")) {
            "1" -> {
                auth_tv1.setText("纸质名片")
            }
            "2" -> {
                auth_tv1.setText("工作证")
            }
            "3" -> {
                auth_tv1.setText("在职证明")
            }
        }
        btn_submit.setOnClickListener{
            UpImage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and results without an Intent are ignored, so any earlier image stays in
        // place.
        if (RESULT_OK == resultCode && null != data) {
            val selectItems = data.getStringArrayListExtra("selectItems")
            when (requestCode) {
                caseCoverCode -> {
                    selectItems.let {
                        GlideUtil.loadRound(this@AuthUi4, it[0], ivFront, 5f)
                        auth_add1.visibility = View.GONE
                        auth_tv1.visibility = View.GONE
                        // The picked path is stored on the view itself, and UpImage reads it from
                        // here, making this the only place the upload source is set.
                        ivFront.contentDescription = it[0]
                    }
                }
            }
        }
    }

    private fun UpImage(){
        // A null description means nothing has been picked yet, so the prompt names the document
        // type and no request is sent.
        if (ivFront.contentDescription==null){
            when (intent.getStringExtra("AuthType")) {
                "1" -> {
                    showToast("请上传纸质名片")
                }
                "2" -> {
                    showToast("请上传工作证")
                }
                "3" -> {
                    showToast("请上传在职证明")
                }
            }
            return
        }
        showLoadingDialog(false, false)
        val params = HashMap<String, Any>()
        val path=ivFront.contentDescription.toString()
        params["file"] = File(path)
        HttpManager.httpDialogRequest(
            null,
            this,
            HttpConfig.createUrl("http://www.backend.example:8090/wenda/api/common/upload?token=${MyApplication.loginData?.token!!}", null),
            params,
            object : HttpCallBack {
                override fun result(success: Boolean, result: String) {
                    val bean = JsonUtil.getBean(result, BaseBean::class.java)
                    if (success && bean != null && bean.httpCheck()){
                        // The server's message is taken as the uploaded image address and returned
                        // to the caller on this screen's own launch Intent.
                        intent.putExtra("ImageUrl",bean.getMessage())
                        setResult(Activity.RESULT_OK,intent)//回传
                        finish()
                    }
                    else {
                        // On failure the loading dialog is closed and the screen stays open, so
                        // the user can submit again.
                        closeLoadingDialog()
                        showError(result,bean)
                    }
                }
            })
    }

}
