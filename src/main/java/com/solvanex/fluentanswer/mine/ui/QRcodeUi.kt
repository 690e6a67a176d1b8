/*
 * Shows the logged-in user's QR-code business card. onCreate hides the content area and requests
 * the user info with the login token, using a loading-dialog request whose callback runs on the
 * main thread. Only a parsed and checked response reveals the content and fills in the QR image,
 * nickname, company, avatar and post. A separate callback object toasts the outcome of a friend
 * request.
 */
package com.solvanex.fluentanswer.mine.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.PersonalBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nimlib.sdk.RequestCallback
import kotlinx.android.synthetic.main.ui_mall_qrcode.*

class QRcodeUi : WhiteActionBarUI() {

    companion object {
        /**
         * Starts this screen from any Context, and no extras are passed.
         */
        fun start(context: Context) {
            val starter = Intent(context, QRcodeUi::class.java)
            context.startActivity(starter)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ui_mall_qrcode)

        setNightStatus()

        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "二维码名片")
        GetUserInfo()

        findViewById<ImageView>(R.id.QrCode_iv).setOnClickListener { v ->
        }

    }


    private fun GetUserInfo() {
        // The content stays hidden so blank fields never show before the response arrives, and
        // only the success branch makes it visible again.
        findViewById<ConstraintLayout>(R.id.contentView).visibility = View.GONE
        val params = HashMap<String, Any>()
        // Throws before the request if no one is logged in.
        params["token"] = MyApplication.getLoginData()?.token
                ?: throw NullPointerException()

        dialogJsonHttp(true, url = HttpConfig.createUrl("http://www.qa-service.example:8090/wenda/api/appUser/getUserInfo", params), body = JsonObject(), callback = { isSuccess, data ->
            /**
             * 采用json方式进行解析完整封装的javabean
             */
            val bean = JsonUtil.getBean(data, PersonalBean::class.java)
            if (isSuccess && bean != null && bean.httpCheck()) {
                findViewById<ConstraintLayout>(R.id.contentView).visibility = View.VISIBLE
                GlideUtil.load(this, bean.result?.qrCode, QrCode_iv)
                mall_nickname.text = (bean.result?.nickName)
                mall_company_name.text = (bean.result?.company)
                GlideUtil.loadAvatar(this, "${bean.result?.imgUrl}", mall_head_iv)
                mall_authentication_tv.text = bean.result?.post
                // The verification label and tag are made visible only for a non-empty post;
                // otherwise their visibility is left as the layout sets it.
                if (bean.result?.post != null && bean.result?.post?.isNotEmpty()!!) {
                    mall_authentication_tv.visibility = View.VISIBLE
                    mall_authentication_tag.visibility = View.VISIBLE
                }
            } else {
                closeLoadingDialog()
                showError(data, bean)
            }
        }, isCallbackInMainThread = true)
    }

    /**
     * 好友请求回调
     */
    private val myRequestCallback = object : RequestCallback<Void> {
        override fun onSuccess(param: Void?) {
            showToast("发送好友请求成功")
        }

        // The failure code is not shown, and each outcome is reported only as a fixed toast.
        override fun onFailed(code: Int) {
            showToast("发送好友请求失败")
        }

        override fun onException(exception: Throwable?) {
            showToast("发送好友请求错误")
        }

    }

}
