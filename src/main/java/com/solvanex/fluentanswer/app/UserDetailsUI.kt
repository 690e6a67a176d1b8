/*
 * Shows another user's profile page. The ids from the launching intent drive two things: a request
 * that fills the header (avatar, name, company, label, badges), and three fragments in a view
 * pager. The fragments in fms line up by position with the labels in tabs, so tab index i always
 * shows fms[i]. The TabLayout listener is attached before any tab is added, so the first addTab
 * already goes through the same selection styling as later taps.
 */
package com.solvanex.fluentanswer.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.showError
import com.base.library.ui.FullActionBarUI
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabGroup
import com.base.library.view.MyViewPage
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.fm.UserCommodityFm
import com.solvanex.fluentanswer.app.fm.UserInfoFm
import com.solvanex.fluentanswer.app.fm.UserQuestionFm
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig

/**
 * @class describe:用户详情
 */
class UserDetailsUI : FullActionBarUI() {
    /**
     * Extras are keyed "ID", "FriendId" and "Type". The `friendId` argument is stored as "FriendId", and
     * null arguments are passed through as null extras.
     */
    companion object {
        fun startUI(context: Context, imId: String?, type: String? = null, friendId: String? = null) {
            val intent = Intent(context, UserDetailsUI::class.java)
            intent.putExtra("ID", imId)
            intent.putExtra("FriendId", friendId)
            intent.putExtra("Type", type)
            context.startActivity(intent)
        }
    }

    private var imId: String? = null
    private var friendId: String? = null
    private lateinit var fms: MutableList<BaseFm>
    private val tabs = mutableListOf(
            "主页",
            "提问",
            "商品"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        imId = intent.getStringExtra("ID")
        friendId =  intent.getStringExtra("FriendId")
        super.onCreate(savedInstanceState)
        // The layout is set here, before the request, because getUserListByYunxinids starts by
        // looking up contentView in it.
        setDefaultFullBarBg(R.color.c_0bbe60, R.layout.ui_user_details)
        setDayStatus()
        titleHelper.setLightMode(true)
        titleHelper.showBack(true, R.mipmap.icon_back_white)
        titleHelper.showTitle(true, "个人主页")
        titleHelper.setActionBarLine(false)
        // The request runs before fms is built. Its callback touches only header views, so it does
        // not depend on the fragments existing.
        getUserListByYunxinids()
        fms = ArrayList()
        // Only the info fragment gets the type and friend id. The other two get just imId, which
        // may be null when the extra was absent.
        fms.add(UserInfoFm().setUserId(imId,intent.getStringExtra("Type"),intent.getStringExtra("FriendId")))
        fms.add(UserQuestionFm().setUserId(imId))
        fms.add(UserCommodityFm().setUserId(imId))

        // The adapter order has to match the tabs list, because both listener callbacks index fms
        // with tab.position.
        var adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        findViewById<MyViewPage>(R.id.viewPager).adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tab.customView?.isSelected = false
                // getDimensionPixelSize already yields pixels, so the unit is COMPLEX_UNIT_PX to
                // avoid scaling twice. Unselected labels use sp14 and the selected one uses sp15.
                tab.customView?.findViewById<TextView>(R.id.mall_tv_order_statu)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp14).toFloat())
                // Only the fragments that implement HomeTabGroup.OnCheckedChangeListener hear of it.
                val fm = fms[tab.position] as? HomeTabGroup.OnCheckedChangeListener
                fm?.onUnSelect(tab.position, null)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.isSelected = true
                tab.customView?.findViewById<TextView>(R.id.mall_tv_order_statu)?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
                val fm = fms[tab.position]
                // With smooth scrolling off, the pager jumps straight to the page instead of
                // animating through the pages in between.
                findViewById<MyViewPage>(R.id.viewPager).setCurrentItem(tab.position, false)
                (fm as? HomeTabGroup.OnCheckedChangeListener)?.onSelect(tab.position, null)
                // The fragment's view is null until the fragment has created it, and then the
                // relayout is skipped.
                fm.view?.requestLayout()
            }
        })
        // Adding the first tab to an empty TabLayout selects it, so onTabSelected runs for
        // position 0 and enlarges its label.
        for (tab in tabs) {
            val tabIcon = findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(R.layout.mall_item_order_tab)
            tabIcon.customView?.findViewById<TextView>(R.id.mall_tv_order_statu)?.text = tab
            findViewById<TabLayout>(R.id.tabLayout).addTab(tabIcon)
        }
    }

    /**
     *@function:获取用户详情
     */
     private fun getUserListByYunxinids() {
        // The header stays hidden until a successful response arrives. After any failure it
        // remains hidden.
        findViewById<CoordinatorLayout>(R.id.contentView).visibility = View.GONE
        val params = HashMap<String, Any>()
        // A missing imId is sent as an empty string, not left out of the query.
        params["yunxinids"] = imId ?: ""
        dialogJsonHttp(
                true,
                HttpConfig.createUrl("http://www.backend.example:8090/wenda/api/appUser/getUserListByYunxinids", params),
                JsonObject(),
                { b, s ->
                    val bean = JsonUtil.getBean(s, PersonalListBean::class.java)
                    // The header is shown only when the call succeeds, the body parses, and
                    // httpCheck passes. Only the first entry of `result` is used; with none, the fields stay empty.
                    if (b && bean != null && bean.httpCheck()) {
                        findViewById<CoordinatorLayout>(R.id.contentView).visibility = View.VISIBLE
                        GlideUtil.loadAvatar(this, bean.result?.getOrNull(0)?.imgUrl, findViewById(R.id.ivAvatar))
                        findViewById<TextView>(R.id.tvName).setText(bean.result?.getOrNull(0)?.nickName)
                        findViewById<TextView>(R.id.tvCompany).setText(bean.result?.getOrNull(0)?.company)
                        findViewById<TextView>(R.id.tvUserLabel).setText(bean.result?.getOrNull(0)?.post)
                        // Each is*Cert result is passed straight to setVisibility. When result is
                        // null or empty, the elvis fallback hides the label, the VIP icon and the
                        // company. For example, with an empty list, getOrNull(0) gives null and
                        // all three views end up GONE.
                        findViewById<TextView>(R.id.tvUserLabel).setVisibility(bean.result?.getOrNull(0)?.isproCert() ?: View.GONE)
                        findViewById<ImageView>(R.id.ivVip).setVisibility(bean.result?.getOrNull(0)?.isidCert() ?: View.GONE)
                        findViewById<TextView>(R.id.tvCompany).setVisibility(bean.result?.getOrNull(0)?.isentCert() ?: View.GONE)

                    } else {
                        // The loading dialog is closed only in this branch. showError receives the
                        // raw response and the parsed bean, which may be null.
                        closeLoadingDialog()
                        showError(s, bean)
                    }
                },
                true
        )
    }
}
