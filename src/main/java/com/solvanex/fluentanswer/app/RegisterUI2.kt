/*
 * Runs the second registration step. It collects a nickname, occupation, hobby, location and
 * address, then posts them with the phone, SMS code and password that `start` put in the intent.
 * Occupation and hobby come back from `IndustryUi` and `InterestUi` through `onActivityResult`,
 * matched by request code. The location comes from an area picker that is built only after the
 * region list loads. A successful registration leads to an IM login through `NimUIKit`. On success
 * the login data is saved and home opens; on failure `LoginUI` starts with the tag "Register", and
 * a matching `LoginOutEvent` received over EventBus finishes this screen and opens home.
 */
package com.solvanex.fluentanswer.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.widget.EditText
import android.widget.TextView
import com.base.library.expansion.setColorText
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.base.library.utils.LogUtil
import com.base.library.utils.MD5Util
import com.base.library.utils.PreferenceUtils
import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.City
import com.solvanex.fluentanswer.bean.CityBean
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.event.LoginOutEvent
import com.solvanex.fluentanswer.factory.PickerFactory
import com.solvanex.fluentanswer.mine.ui.IndustryUi
import com.solvanex.fluentanswer.mine.ui.InterestUi
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.auth.LoginInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.HashMap

/**
 * 注册
 */
class RegisterUI2:WhiteActionBarUI() {
    /**
     * Request codes for the picker screens. `onActivityResult` compares against them to decide
     * which field to fill, so `interestCode` and `industryCode` must stay distinct.
     */
    private val interestCode=1
    private val industryCode=2
    private val loginCode=3
    companion object {
        /**
         * `phone` and `code` may be null, while `pass` may not. The extra keys "Phone", "Code" and
         * "Pass" must match the ones read back in `register` and `imLogin`.
         */
        fun start(context: Context,phone:String?,code:String?,pass:String){
            val intent=Intent(context,RegisterUI2::class.java)
            intent.putExtra("Phone",phone)
            intent.putExtra("Code",code)
            intent.putExtra("Pass",pass)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_register2)

        getTitleHelper().showBack(true,0)
        val tvUser=findViewById<TextView>(R.id.tv2)
        tvUser.setColorText("用户名","*",Color.parseColor("#ff3232"))
        val tvZhi=findViewById<TextView>(R.id.tv3)
        tvZhi.setColorText("职业","*",Color.parseColor("#ff3232"))
        val tvAiHao=findViewById<TextView>(R.id.tv4)
        tvAiHao.setColorText("爱好","*",Color.parseColor("#ff3232"))
        val tvSuoZai=findViewById<TextView>(R.id.tv5)
        tvSuoZai.setColorText("所在地","*",Color.parseColor("#ff3232"))

        val btnNext=findViewById<TextView>(R.id.btnNext)
        // Fields are checked in the order name, profession, hobby, city. The first empty one shows
        // its hint as a toast and stops, so `register` runs only when all four have text; the
        // address is not checked and may be sent empty.
        btnNext.setOnClickListener {
            val etName=findViewById<EditText>(R.id.etName)
            if(etName.text.isEmpty()){
                showToast(etName.hint)
                return@setOnClickListener
            }

            //职业
            val tvProfession=findViewById<TextView>(R.id.tvProfession)
            if(tvProfession.text.isEmpty()){
                showToast(tvProfession.hint)
                return@setOnClickListener
            }

            //爱好
            val tvHobby=findViewById<TextView>(R.id.tvHobby)
            if(tvHobby.text.isEmpty()){
                showToast(tvHobby.hint)
                return@setOnClickListener
            }

            //所在地
            val tvCity=findViewById<TextView>(R.id.tvCity)
            if(tvCity.text.isEmpty()){
                showToast(tvCity.hint)
                return@setOnClickListener
            }

            register()
        }

        //爱好
        val tvAiHao2=findViewById<TextView>(R.id.tvHobby)
        // The chosen hobby arrives in `onActivityResult` under `interestCode`.
        tvAiHao2.setOnClickListener {
            InterestUi.start(this,interestCode)
        }

        //职业
        val tvProfession=findViewById<TextView>(R.id.tvProfession)
        tvProfession.setOnClickListener {
            IndustryUi.start(this,industryCode)
        }

        //所在地
        val tvCity=findViewById<TextView>(R.id.tvCity)
        tvCity.setOnClickListener {
            // The first tap downloads the regions, and `loadArea` shows the picker once it is
            // built. Later taps reuse the cached picker without a network call. While a load is
            // still pending `areaPicker` stays null, so another tap starts a second load.
            if(areaPicker==null){
                loadArea()
            }else{
                areaPicker!!.show()
            }
        }

        // Registered here and unregistered in `onDestroy`; `LoginOut` receives events only between
        // the two.
        EventBus.getDefault().register(this)
    }

    private fun register(){
        // The form values and intent extras go into this map, which is handed to
        // `HttpConfig.createUrl`; the JSON body sent alongside it is empty.
        val postMap= HashMap<String,Any?>()
        postMap["phone"]=intent.getStringExtra("Phone")
        postMap["smsCode"]=intent.getStringExtra("Code")
        // The password is sent only as its `MD5Util` digest, not as typed.
        postMap["password"]=MD5Util.getMd5ValueSmall(intent.getStringExtra("Pass"))

        val tvAiHao2=findViewById<TextView>(R.id.tvHobby)
        postMap["hobby"]=tvAiHao2.text.toString()

        val tvSuoZai=findViewById<TextView>(R.id.tvCity)
        postMap["home"]=tvSuoZai.text.toString()

        val etName=findViewById<EditText>(R.id.etName)
        postMap["nickName"]=etName.text.toString()

        val tvZhiYe=findViewById<TextView>(R.id.tvProfession)
        postMap["post"]=tvZhiYe.text.toString()

        val etAddress=findViewById<EditText>(R.id.etAddress)
        postMap["addr"]=etAddress.text.toString()

        val json=JsonObject()
        dialogJsonHttp(true,HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appUser/register",postMap),json,{ success, jsonValue ->
            val bean=JsonUtil.getBean(jsonValue, LoginBean::class.java)
            // On success the loading dialog is not closed here, because `imLogin` shows its own
            // and closes it in every callback; only the failure path closes it directly.
            if(success&&bean!=null&&bean.httpCheck()&&bean.result!=null){
                showToast(bean.getMessage())
                Log.e("qqq","111")
                imLogin(bean.result!!)
            }else{
                closeLoadingDialog()
                showError(jsonValue,bean)
            }
        },true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both picker results require `RESULT_OK` and non-null data, so a cancelled picker leaves
        // the text unchanged. The two screens return their value under different extra names,
        // "InteresTAG" and "IndustryTAG".
        if(resultCode== Activity.RESULT_OK&&data!=null){
            val interesTAG=data.getStringExtra("InteresTAG")

            if(requestCode==interestCode){
                val tvAiHao=findViewById<TextView>(R.id.tvHobby)
                tvAiHao.text=interesTAG
            }else if(requestCode==industryCode){
                val tvZhiYe=findViewById<TextView>(R.id.tvProfession)
                tvZhiYe.text=data.getStringExtra("IndustryTAG")
            }

        }
        // This check sits outside the `RESULT_OK` block, so home opens for any result code that
        // comes back with `loginCode`.
        if(requestCode==loginCode){
            AppHomeUI.startUI(this,0)
        }
    }


    /**
     * Stays null until a region load succeeds. If a load fails it remains null, so the next tap on
     * the city field retries.
     */
    private var areaPicker:OptionsPickerView<City>?=null
    private fun loadArea(){
        dialogJsonHttp(true,HttpConfig.createUrl("http://www.server.example:8090/wenda/api/appAddr/getAllList",null),null,{ success, jsonValue ->
            val bean= JsonUtil.getBean(jsonValue,CityBean::class.java)
            // `parse` runs before the success checks; the safe call skips it when the JSON did not
            // map to a bean.
            bean?.parse()
            if(success&&bean!=null&&bean.httpCheck()&&bean.data!=null){
                areaPicker=PickerFactory.getAreaPicker(this,bean.data!!,object :PickerFactory.DataSelect<City>{
                    override fun choose(province: City, city: City?, area: City?) {
                        val tvCity=findViewById<TextView>(R.id.tvCity)
                        // The region names are joined with no separator, for example province,
                        // city and area run together. That joined text is what `register` later
                        // sends as "home".
                        tvCity.text=String.format("${province.regionName}${city?.regionName}${area?.regionName}")
                    }

                },3,"#00b1ff")
                areaPicker!!.show()
            }else{
                showError(jsonValue,bean)
            }
        })
    }

    //*****************************************************************登录
    private fun imLogin(loginData: LoginBean.LoginData){
        // Each of the three callbacks below closes this dialog before navigating away.
        showLoadingDialog(false,false)
        LogUtil.e("IMLogin","IM登录...")

        NimUIKit.login(
            LoginInfo(loginData.yunxinId,loginData.yunxinToken),
            object : RequestCallback<LoginInfo>{
                override fun onSuccess(imLoginInfo: LoginInfo) {
                    closeLoadingDialog()
                    LogUtil.i("IMLogin","云信登录成功")
                    // Login data, the phone from the intent and the IM login info are all stored
                    // before `setAccount` and the home screen. This activity is not finished on
                    // this path.
                    MyApplication.saveLoginData(this@RegisterUI2,loginData)
                    PreferenceUtils.setPrefString(this@RegisterUI2, "Phone", intent.getStringExtra("Phone"))
                    MyApplication.saveImLoginInfo(this@RegisterUI2, imLoginInfo)

                    NimUIKit.setAccount(loginData.yunxinId)

                    AppHomeUI.startUI(this@RegisterUI2,0)
                }

                // Both the failure path and the exception path open `LoginUI` with the tag
                // "Register", the same tag `LoginOut` checks.
                override fun onFailed(code: Int) { LogUtil.i("IMLogin","云信登录失败: code:${code}")
                    closeLoadingDialog()
                    this@RegisterUI2.showToast("云信登录失败")
                    LoginUI.start(this@RegisterUI2,"Register")
                }

                override fun onException(exception: Throwable) { LogUtil.i("IMLogin","云信登录错误: exception:${exception}")
                    closeLoadingDialog()
                    this@RegisterUI2.showToast("云信登录错误")
                    LoginUI.start(this@RegisterUI2,"Register")
                }

            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun LoginOut(loginOutEvent:LoginOutEvent){
        // Only events tagged "Register" finish this screen; any other tag is ignored.
        if(loginOutEvent.loginTag=="Register"){
            finish()
            AppHomeUI.startUI(this,0)
        }
    }
}
