/*
 * Hosts the app's four main tabs in a pager and keeps the tab bar, the pager page and the
 * fragments in step. startUI opens it, optionally on a given tab, and closes every other tracked
 * screen. onCreate builds the fragment list, whose order must match the tab buttons, and
 * tabListener forwards each tab event to the fragment at the same index. A messaging status
 * observer is registered in onCreate and removed in onDestroy; it sends the user back to login
 * when the account can no longer sign in automatically.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.base.library.AppManager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.ui.FullUI
import com.base.library.utils.LogUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.base.library.view.MyViewPage
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.home.fragment.HomeFm
import com.solvanex.fluentanswer.mall.fragment.MallFm
import com.solvanex.fluentanswer.message.fragment.MessageFm
import com.solvanex.fluentanswer.mine.fragment.MineFm
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver

class AppHomeUI : FullUI() {
    companion object {
        /**
         * index picks the starting tab in the order of fms; onCreate acts on it only when it is
         * not -1 and below 4.
         */
        fun startUI(context: Context, index: Int? = null) {
            val intent = Intent(context, AppHomeUI::class.java)
            intent.putExtra("Index", index)
            context.startActivity(intent)
            //关闭其他界面
            AppManager.activities.forEach {
                if (it !is AppHomeUI) {
                    it.finish()
                }
            }
        }
    }

    /**
     * Page i here is also tab button i and pager page i. Each entry must implement
     * HomeTabGroup.OnCheckedChangeListener, or the casts in tabListener fail.
     */
    private val fms = ArrayList<BaseFm>()

    //tabButton选择监听
    private val tabListener = object : HomeTabGroup.OnCheckedChangeListener {
        override fun onUnSelect(index: Int, button: HomeTabButton?) {
            (fms[index] as HomeTabGroup.OnCheckedChangeListener).onUnSelect(index, button)
        }

        // Switches the page without a scroll animation before telling the fragment, then asks the
        // fragment's view, if it has been created, to lay out again.
        override fun onSelect(index: Int, button: HomeTabButton?) {
            findViewById<MyViewPage>(R.id.viewPager)!!.setCurrentItem(index, false)
            val fm = fms[index]
            (fm as HomeTabGroup.OnCheckedChangeListener).onSelect(index, button)
            //刷新布局
            fm.view?.requestLayout()
        }

        override fun onReSelect(index: Int, button: HomeTabButton?) {
            (fms[index] as HomeTabGroup.OnCheckedChangeListener).onReSelect(index, button)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_app_home)
        setNightStatus()
        findViewById<HomeTabGroup>(R.id.tabGroup).setOnChangeListener(tabListener)
        // The pager opens on the first tab; an "Index" below moves both.
        findViewById<HomeTabGroup>(R.id.tabGroup).setHomeButtonCheck(0)
        fms.add(HomeFm())
        fms.add(MallFm())
        fms.add(MessageFm())
        fms.add(MineFm())

        // -1 means no tab was requested; for example, startUI(context, 2) opens on MessageFm.
        val index = intent.getIntExtra("Index", -1)

        // The adapter's callback checks the tab button for the requested index, so the tab bar
        // agrees with the page set just below.
        val fragmentAdapter = SupportFragmentAdapter(supportFragmentManager, fms) {
            if (index != -1 && index < 4) {
                findViewById<HomeTabGroup>(R.id.tabGroup).setHomeButtonCheck(index, true)
            }
        }
        findViewById<MyViewPage>(R.id.viewPager).adapter = fragmentAdapter
        if (index != -1 && index < 4) {
            findViewById<MyViewPage>(R.id.viewPager).setCurrentItem(index, false)
        }

        findViewById<ImageView>(R.id.ivIcon).setOnClickListener {
            QrCodeUI.start(this)
        }

        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, true)
    }

    /**
     * Goes to the launcher instead of finishing, so this screen stays alive in the background.
     */
    override fun onBackPressed() {
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    override fun onDestroy() {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus(userStatusObserver, false)
        super.onDestroy()
    }

    //账号被挤掉监听
    private val userStatusObserver = object : Observer<StatusCode> {
        override fun onEvent(code: StatusCode) {
            LogUtil.e("IMLogin", "状态变化：" + "状态码:" + code)
            // UNLOGIN takes no action. Any other status for which wontAutoLogin() is true opens
            // LoginUI with a message, which clears saved login data and finishes this screen.
            if (code == StatusCode.UNLOGIN) {

            } else if (code.wontAutoLogin()) {
                LoginUI.start(this@AppHomeUI, message = "您的账号在其他地方登陆")
            }
        }
    }
}
