/*
 * Sets up app-wide services and keeps the signed-in user's state in static fields backed by
 * preferences. onCreate does the shared setup only in the main process, restoring login data and
 * location first, then starts the IM client in every process with any stored IM credentials.
 * cityChange, saveLoginData and saveUserInfo each update a static field, persist it and post an
 * EventBus event, saveUserInfo only for a non-null user.
 */
package com.solvanex.fluentanswer

import android.content.Context
import androidx.multidex.MultiDex
import com.FluentAnswerApplication
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.model.LatLng
import com.base.library.AppManager
import com.base.library.utils.FileUtils
import com.base.library.utils.PreferenceUtils
import com.blankj.utilcode.util.Utils
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.bean.City
import com.solvanex.fluentanswer.bean.LoginBean
import com.solvanex.fluentanswer.bean.UserInfoBean
import com.solvanex.fluentanswer.event.LoginEvent
import com.solvanex.fluentanswer.session.NimDemoLocationProvider
import com.netease.im.SessionHelper
import com.netease.im.config.UserInfoProviderConfig
import com.netease.im.parser.RecentCustomTextParseConfig
import com.netease.im.ui.ChatUI
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.util.NIMUtil
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import org.greenrobot.eventbus.EventBus

open class MyApplication : FluentAnswerApplication() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Installs the secondary dex files before onCreate so classes in them can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Other processes skip this block, but initNim below still runs in each of them.
        if (NIMUtil.isMainProcess(applicationContext)) {
            Utils.init(this)
            FileUtils.init(this)
            // Restores the session written by saveLoginData under the same key; null when never
            // logged in or after logout.
            loginData = PreferenceUtils.getObject(this, "loginData") as LoginBean.LoginData?
            latLng = PreferenceUtils.getParcelable(this, "loaction") {
                // The location is kept as a parcel under the key "loaction" and rebuilt with
                // LatLng.CREATOR, so a writer must use that exact key.
                LatLng.CREATOR.createFromParcel(it)
            }
            registerActivityLifecycleCallbacks(AppManager.activityLifecycleCallbacks)
            //在使用SDK各组件之前初始化context信息，传入ApplicationContext
            SDKInitializer.initialize(applicationContext)
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
            UMConfigure.init(applicationContext, "YOUR_UMENG_APP_KEY", "umeng", UMConfigure.DEVICE_TYPE_PHONE, "")
        }
        initNim()
    }
    private fun initNim() {
        // Reads the credentials stored by saveImLoginInfo and hands them to NIMClient.init, or
        // null when nobody has signed in to IM.
        var info = PreferenceUtils.getObject(this, "imLoginInfo") as LoginInfo?
        if (info != null)
            NimUIKit.setAccount(info.account)
        NIMClient.init(applicationContext, info, null)
        if (NIMUtil.isMainProcess(applicationContext)) {
            SessionHelper.init()
            NimUIKit.setLocationProvider(NimDemoLocationProvider())
            NimUIKit.setRecentCustomization(RecentCustomTextParseConfig())
            // Credentials are read again at click time, so after a logout the user is sent to
            // LoginUI instead of the chat.
            NimUIKit.setCustomChatJumpListener { context, sessionType, sessionId, customization, extras ->
                var info = PreferenceUtils.getObject(this, "imLoginInfo") as LoginInfo?
                if (info == null) {
                    LoginUI.start(context)
                    return@setCustomChatJumpListener
                }
                customization.extras = extras
                ChatUI.start(context, sessionId, sessionType, customization)
            }
            var options = UIKitOptions()
            options.appCacheDir = FileUtils.getSdCache(FileUtils.getNIM()).path
            NimUIKit.init(applicationContext, options, UserInfoProviderConfig(), null)
        }
    }

    companion object {
        var loginData: LoginBean.LoginData? = null
        /**
         * The property already has a JVM getter named getLoginData, so this function is renamed
         * for Java callers to avoid a signature clash.
         */
        @JvmName("loginDataOrNull") fun getLoginData() = loginData
        var userInfo: UserInfoBean.UserInfo? = null
        var city: City? = null
        var latLng: LatLng? = null

        fun cityChange(context: Context, city: City) {
            this.city = city
            PreferenceUtils.saveObject(context, "city", city)
            EventBus.getDefault().post(city)
        }
        fun saveImLoginInfo(context: Context, info: LoginInfo?) {
            PreferenceUtils.saveObject(context, "imLoginInfo", info)
        }

        fun saveLoginData(context: Context, loginData: LoginBean.LoginData?) {
            this.loginData = loginData
            PreferenceUtils.saveObject(context, "loginData", loginData)
            // Logging out also signs out of IM and clears the stored IM credentials and user info.
            if (loginData == null) {
                NIMClient.getService(AuthService::class.java).logout()
                saveImLoginInfo(context, null)
                saveUserInfo(context, null)
            }
            // Posted for both login and logout.
            EventBus.getDefault().post(LoginEvent(loginData, true))
        }
        fun saveUserInfo(context: Context, userInfo: UserInfoBean.UserInfo?) {
            this.userInfo = userInfo
            PreferenceUtils.saveObject(context, "userInfo", userInfo)
            // loginData is written again together with userInfo so both keys stay in step.
            PreferenceUtils.saveObject(context, "loginData", loginData)
            if (userInfo != null)
                EventBus.getDefault().post(userInfo)
        }
    }
}
