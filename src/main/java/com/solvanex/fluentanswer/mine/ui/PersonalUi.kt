/*
 * Runs a screen where the logged-in user views and edits their profile. On start, GetUserInfo
 * fetches the stored profile, fills the form and shows it. Fields change through dialogs, region
 * pickers and child screens whose results return through onActivityResult. A new avatar goes from
 * the image picker to a square crop, is compressed and uploaded to OSS, and its remote path lands
 * in avatarPath and the shared map. The save button runs EditInfo, which posts the form, then
 * pushes the nickname and avatarPath to the NIM user profile before posting LoginEvent and
 * finishing.
 */
package com.solvanex.fluentanswer.mine.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.base.library.bean.BaseBean
import com.base.library.bean.KeyValue
import com.base.library.http.HttpCallBack
import com.base.library.http.HttpManager
import com.base.library.showError
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.BitmapUtils
import com.base.library.utils.CommonUtil
import com.base.library.utils.FileUtils
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.bigkoo.pickerview.view.TimePickerView
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.oss.OSSHelper
import com.solvanex.fluentanswer.app.oss.OssImage
import com.solvanex.fluentanswer.app.oss.UpLoadListener
import com.solvanex.fluentanswer.base.WhiteActionBarUI
import com.solvanex.fluentanswer.bean.City
import com.solvanex.fluentanswer.bean.CityBean
import com.solvanex.fluentanswer.bean.PersonalBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.dialog.SingleDialog
import com.solvanex.fluentanswer.event.LoginEvent
import com.solvanex.fluentanswer.factory.PickerFactory
import com.imagepicker.showImagePicker
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum
import com.soundcloud.android.crop.Crop
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.Calendar

/**
 * Profile editing activity; its state lives in nullable picker fields and in map, avatarPath,
 * sexValue and cropPath, which the callbacks below share.
 */
class PersonalUi : WhiteActionBarUI() {

    /**
     * Wires every control before loading data, so the form is interactive once GetUserInfo reveals
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_mall_personal)
        setNightStatus()
        titleHelper.showBack(true, R.mipmap.icon_back_black)
        titleHelper.showTitle(true, "个人信息")
        titleHelper.showRightText(true, "保存")
        titleHelper.tvRight?.setTextColor(Color.parseColor("#0bbe60"))
        titleHelper.tvRight?.setOnClickListener {
            EditInfo()
        }
        titleHelper.setActionBarLine(true)
        ossHelper = OSSHelper(this)
        findViewById<TextView>(R.id.tvSex).setOnClickListener {
            showSexPicker()
        }
        findViewById<TextView>(R.id.tvBirthday).setOnClickListener {
            showDatePicker()
        }
        findViewById<TextView>(R.id.tv_interest).setOnClickListener {
            InterestUi.start(this,interestCode)
        }
        findViewById<TextView>(R.id.tv_industry).setOnClickListener {
            IndustryUi.start(this,industryCode)
        }
        findViewById<TextView>(R.id.bt_home_choice).setOnClickListener {
            // The first tap fetches the region list and builds the picker; later taps reuse it. If
            // the fetch fails, areaPicker stays null and the next tap retries.
            if(areaPicker==null){
                loadArea()
            }else{
                areaPicker!!.show()
            }
        }
        findViewById<TextView>(R.id.bt_location_choice).setOnClickListener(View.OnClickListener {
            if(locationPicker==null){
                loadLocationArea()
            }else{
                locationPicker!!.show()
            }
        })
        findViewById<TextView>(R.id.btn_submit).setOnClickListener(View.OnClickListener {
            // Passes null to saveLoginData, then closes the screen without saving the form.
            MyApplication.saveLoginData(this,null)
            finish()
        })
        // The picker result comes back under caseCoverCode, and onActivityResult hands it to the
        // crop step.
        findViewById<ImageView>(R.id.mall_personal).setOnClickListener { v->
            showImagePicker(caseCoverCode, 1)
        }
        // Runs last, after the listeners exist; it hides contentView until the profile arrives.
        GetUserInfo()
    }
    /**
     * Built once on the first tap. A choice shows its key in tvSex and keeps its value in
     * sexValue, so picking 男 shows 男 and stores "1" for EditInfo.
     */
    private var singleDialog:SingleDialog<KeyValue>?=null
    private fun showSexPicker(){
        if(singleDialog==null){
            singleDialog=SingleDialog(this,{
                findViewById<TextView>(R.id.tvSex).text=it.key
                sexValue = it.value
            })
            singleDialog!!.setData("性别",  arrayListOf(
                    KeyValue("男", "1"),
                    KeyValue("女", "0")
            ))
        }
        singleDialog!!.show()
    }

    private var timePicker: TimePickerView?=null
    /**
     * Creates the date picker once. A chosen date is written as yyyy-MM-dd text, or as an empty
     * string if formatting returns null, and EditInfo sends that text as the birthday.
     */
    private fun showDatePicker(){
        if(timePicker==null){
            timePicker= PickerFactory.getDatePicker(this,OnTimeSelectListener{
                date, v ->findViewById<TextView>(R.id.tvBirthday).text= CommonUtil.time(date,"yyyy-MM-dd")?:""
            },null, Calendar.getInstance())
        }
        timePicker!!.show()
    }


     var areaPicker: OptionsPickerView<City>? =null
    /**
     * Fetches the region list with a loading dialog, then builds and shows areaPicker. parse()
     * runs before the success check, so it sees whatever the response holds. On failure the raw
     * result and bean go to showError.
     */
    private fun loadArea(){
        dialogJsonHttp(true,HttpConfig.createUrl("http://api.app.example:8090/wenda/api/appAddr/getAllList",null),null,{execute, result ->
            var cityBean=JsonUtil.getBean(result,CityBean::class.java)
            cityBean?.parse()
            if(execute&&cityBean!=null&&cityBean.httpCheck()&&cityBean.data!=null){
                areaPicker=PickerFactory.getAreaPicker(this,cityBean.data!!,object: PickerFactory.DataSelect<City>{
                    override fun choose(province: City, city: City?, area: City?) {
                        // Shows province, city and area names joined with no separator, and
                        // EditInfo later sends this text as hometown.
                        findViewById<TextView>(R.id.bt_home_choice).text=String.format("${province.regionName}${city?.regionName}${area?.regionName}")
                    }
                })
                areaPicker!!.show()
            }else{
                showError(result,cityBean)
            }
        })
    }

    private var locationPicker: OptionsPickerView<City>? =null
    /**
     * Same request as loadArea, but it builds a separate locationPicker. Each picker keeps its own
     * cached data and selection, and this one fills bt_location_choice, which is sent as home.
     */
    private fun loadLocationArea(){
        dialogJsonHttp(true,HttpConfig.createUrl("http://api.app.example:8090/wenda/api/appAddr/getAllList",null),null,{execute, result ->
            var cityBean=JsonUtil.getBean(result,CityBean::class.java)
            cityBean?.parse()
            if(execute&&cityBean!=null&&cityBean.httpCheck()&&cityBean.data!=null){
                locationPicker=PickerFactory.getAreaPicker(this,cityBean.data!!,object: PickerFactory.DataSelect<City>{
                    override fun choose(province: City, city: City?, area: City?) {
                        findViewById<TextView>(R.id.bt_location_choice).text=String.format("${province.regionName}${city?.regionName}${area?.regionName}")
                    }
                })
                locationPicker!!.show()
            }else{
                showError(result,cityBean)
            }
        })
    }

    /**
     * Request codes for the child screens. onActivityResult tests them before Crop.REQUEST_CROP,
     * so a clash with that value would send crop results to an earlier branch.
     */
    private val interestCode=1
    private val industryCode=2
    private val caseCoverCode=3


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results with RESULT_OK and non-null data are handled, so a cancelled picker or crop
        // changes nothing.
        if(resultCode == Activity.RESULT_OK){
            if(data!=null){
                // Interest text arrives under InteresTAG. selectItems holds the picked file paths,
                // and only its first entry is used because the picker was asked for one image.
                var items = data.getStringExtra("InteresTAG")
                var selectItems = data.getStringArrayListExtra("selectItems")
                if (requestCode == interestCode) {
                    findViewById<TextView>(R.id.tv_interest).text=items
                } else if (requestCode == industryCode) {
                    findViewById<TextView>(R.id.tv_industry).text=data.getStringExtra("IndustryTAG")
                }else if(requestCode== caseCoverCode){
                    // Kept in a field because the crop result arrives in a later onActivityResult
                    // call, which compresses from this path.
                    cropPath=FileUtils.getSdCacheFilePath(FileUtils.getTHUMB(),"${System.currentTimeMillis()}.jpg")
                    var imageUri: Uri
                    var cropImageUri : Uri
                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.N){
                        imageUri=Uri.fromFile(File(selectItems[0]))
                        cropImageUri=Uri.fromFile(File(cropPath!!))
                    }else{
                        imageUri=FileProvider.getUriForFile(this,"${this.packageName}.provider",File(selectItems[0]))
                        cropImageUri=FileProvider.getUriForFile(this,"${this.packageName}.provider",File(cropPath!!))

                    }
                    // Square crop written to cropImageUri; its result comes back here with
                    // Crop.REQUEST_CROP.
                    Crop.of(imageUri,cropImageUri).asSquare().start(this)
                }else if(requestCode==Crop.REQUEST_CROP){
                    // Compresses the crop into a new timestamped file. Only when that succeeds is
                    // the file uploaded under key imgUrl and shown as a circular local preview,
                    // with contentDescription holding the local path.
                    var goalPath= FileUtils.getSdCacheFilePath(FileUtils.getTHUMB(),"${System.currentTimeMillis()}.jpg")
                    if(BitmapUtils.compressBitmap(cropPath!!, goalPath,true)){
                        var list=ArrayList<OssImage>()
                        list.add(OssImage("imgUrl",goalPath))
                        upLoad(list)
                        findViewById<ImageView>(R.id.mall_personal).apply {
                            GlideUtil.loadCircle(this@PersonalUi,goalPath,this)
                            contentDescription=goalPath
                        }
                    }
                }
            }
        }
    }
    private var cropPath:String?=null
    var avatarPath:String?=null
    private var sexValue:String?=null
    /**
     * Shared by EditInfo and the upload callback. The upload stores the remote avatar under
     * imgUrl, and since map is never cleared, that entry and earlier fields go out with every
     * later save.
     */
    private var map:HashMap<String,Any> =HashMap()

    private fun EditInfo(){
        // The !! throws if no login data is stored, before any request is made.
        map.put("token",MyApplication.getLoginData()?.token!!)

        // Every value is read from the views as displayed, so region and interest fields carry
        // their shown text rather than codes.
        map.put("nickName",findViewById<EditText>(R.id.et1).text.toString())
        map.put("introduction",findViewById<EditText>(R.id.et2).text.toString())
        map.put("sex",sexValue ?: "")
        map.put("birthday",findViewById<TextView>(R.id.tvBirthday).text.toString())
        map.put("hometown",findViewById<TextView>(R.id.bt_home_choice).text.toString())
        map.put("home",findViewById<TextView>(R.id.bt_location_choice).text.toString())
        map.put("hobby",findViewById<TextView>(R.id.tv_interest).text.toString())
        map.put("school",findViewById<EditText>(R.id.et3).text.toString())
        map.put("company",findViewById<EditText>(R.id.et4).text.toString())
        map.put("post",findViewById<TextView>(R.id.tv_industry).text.toString())

        val body = JsonObject()
        val submitUrl = "http://api.app.example:8090/wenda/api/appUser/editInfo"
        // map goes to createUrl together with the endpoint, and the request body is an empty
        // JsonObject.
        dialogJsonHttp(true, HttpConfig.createUrl(submitUrl,map), body,{ success: Boolean, json: String ->
            val bean = JsonUtil.getBean(json, BaseBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                // Once the server accepts, the NIM profile gets the nickname and avatarPath.
                // onResult fires for any result code, so LoginEvent is posted and the screen
                // closes even if the NIM update fails.
                val fields: MutableMap<UserInfoFieldEnum, Any> = HashMap(2)
                fields.put(UserInfoFieldEnum.Name,findViewById<EditText>(R.id.et1).text.toString())
                fields.put(UserInfoFieldEnum.AVATAR,avatarPath ?: "")
                Log.e("aaa","头像地址${avatarPath?:""}")
                NIMClient.getService(UserService::class.java).updateUserInfo(fields).setCallback(object : RequestCallbackWrapper<Void?>() {
                    override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                        EventBus.getDefault().post(LoginEvent())
                        finish()
                    }
                })

            }else{
                // Closes the loading dialog here, since the success path ends by finishing the
                // activity instead.
                closeLoadingDialog()
                showError(json,bean)
            }
        },true)
    }

    /**
     * Loads the profile with the token. contentView stays hidden unless the response succeeds, so
     * a failure leaves only the error shown.
     */
    private fun GetUserInfo(){
        findViewById<ConstraintLayout>(R.id.contentView).visibility=View.GONE
        val map=HashMap<String,Any>()
        map.put("token",MyApplication.getLoginData()?.token!!)

        val body = JsonObject()
        val submitUrl = "http://api.app.example:8090/wenda/api/appUser/getUserInfo"
        dialogJsonHttp(true, HttpConfig.createUrl(submitUrl,map), body,{ success: Boolean, json: String ->
            val bean = JsonUtil.getBean(json, PersonalBean::class.java)
            if (success && bean != null && bean.httpCheck()) {
                findViewById<ConstraintLayout>(R.id.contentView).visibility=View.VISIBLE
                findViewById<EditText>(R.id.et1).setText(bean.result?.nickName)
                findViewById<EditText>(R.id.et2).setText(bean.result?.introduction)
                // Only "1" shows 男. Any other value, null included, shows 女, while sexValue keeps
                // the raw value.
                findViewById<TextView>(R.id.tvSex).text=if(bean.result?.sex.equals("1"))"男" else "女"
                sexValue = bean.result?.sex
                findViewById<TextView>(R.id.tvBirthday).text=bean.result?.birthday
                findViewById<TextView>(R.id.bt_home_choice).text=bean.result?.hometown
                findViewById<TextView>(R.id.bt_location_choice).text=bean.result?.home
                findViewById<TextView>(R.id.tv_interest).text=bean.result?.hobby
                findViewById<EditText>(R.id.et3).setText(bean.result?.school)
                findViewById<EditText>(R.id.et4).setText(bean.result?.company)
                findViewById<TextView>(R.id.tv_industry).text=bean.result?.post

                // toString() on a null imgUrl yields the text "null", which is handed to the
                // loader.
                GlideUtil.loadAvatar(this,bean.result?.imgUrl.toString(),findViewById<ImageView>(R.id.mall_personal))
                // Keeps the current server URL so a save without a new avatar still sends it to
                // NIM.
                avatarPath = bean.result?.imgUrl

            }else{
                closeLoadingDialog()
                showError(json,bean)
            }
        },true)
    }

    /**
     * Sends the file under key "file" to the upload endpoint, with the token in the query. On
     * success the response message is stored as imgUrl in this method's own map, and on failure
     * the dialog closes and the error is shown.
     */
    private fun UpLogo(goalPath:String){
        val map=HashMap<String,Any>()
        map.put("file",File(goalPath))
        HttpManager.httpDialogRequest(null, this, HttpConfig.createUrl("http://api.app.example:8090/wenda/api/common/upload?token=${MyApplication.getLoginData()?.token!!}", null), map, object : HttpCallBack {
            override fun result(success: Boolean, result: String) {
                val uploadInfo = JsonUtil.getBean(result, BaseBean::class.java)
                if (success && (uploadInfo != null && uploadInfo.httpCheck())) {
                    val value: Any? = uploadInfo.getMessage()
                    map["imgUrl"] = value as Any
                } else {
                    closeLoadingDialog()
                    showError(result, uploadInfo)
                }
            }
        })
    }


    /**
     * Assigned in onCreate, which runs before any upload can be started.
     */
    private lateinit var ossHelper: OSSHelper
    private fun upLoad(images: List<OssImage>?){


        // Cancelling the dialog stops the OSS uploads. The listener is then reset so later cancel
        // calls don't trigger it again.
        val dialog = showLoadingDialog(true, false)
        dialog.setOnCancelListener {
            ossHelper.cancel()
            dialog.resetCancelListener()
        }
        ossHelper.upLoadList(images, object : UpLoadListener {
            override fun progress(currentIndex: Int, count: Int) {
                // With the single avatar this shows 正在上传1/1 style progress.
                dialog.setMessage("正在上传$currentIndex/$count")
            }
            override fun callback(success: Boolean, urlList: MutableList<OssImage>?, message: String) {
                // The listener is reset before dialog.cancel() so closing after a failure doesn't
                // also call ossHelper.cancel.
                if (!success) {
                    showToast(R.string.service_error)
                    dialog.resetCancelListener()
                    dialog.cancel()
                    return
                }

                Log.e("UPlogo",urlList!![0].remotePath!!)
                closeLoadingDialog()
                // Stores each remote path in map under its key (imgUrl for the avatar) and in
                // avatarPath. With several images, the last one ends up in avatarPath.
                for (image in urlList!!) {
                    map[image.key] = image.remotePath!!
                    avatarPath=image.remotePath
                }
            }
        })

    }





    companion object{
        /**
         * Launches the screen with a plain Intent carrying no extras, since the profile is fetched
         * with the stored token.
         */
        fun start(context: Context){
            context.startActivity(Intent(context,PersonalUi::class.java))
        }
    }

}
