/*
 * Shows the user's profile header, six counters and the entries to the user's own pages, most of
 * them behind login. initViews wires the entries, shows the cached MyApplication.userInfo with
 * blank counters, then calls loadUserInfo. loadUserInfo fetches the profile with the token, fills
 * the counters from the same JSON and saves the profile. The bus brings the saved profile back to
 * userInfoEvent. A LoginEvent triggers loginEvent, which repeats the startup display and reload.
 * The fragment joins the bus in initViews and leaves it in onDestroyView.
 */
package com.solvanex.fluentanswer.mine.fragment

import android.view.View
import com.base.library.fragment.BaseFm
import com.base.library.showError
import com.base.library.ui.FullUI
import com.base.library.utils.GlideUtil
import com.base.library.utils.JsonUtil
import com.base.library.view.HomeTabButton
import com.base.library.view.HomeTabGroup
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.app.LoginUI
import com.solvanex.fluentanswer.app.PassWordUI
import com.solvanex.fluentanswer.bean.MineStatBean
import com.solvanex.fluentanswer.bean.UserInfoBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.solvanex.fluentanswer.event.LoginEvent
import com.solvanex.fluentanswer.mine.ui.AboutPlatformUi
import com.solvanex.fluentanswer.mine.ui.AuthUi1
import com.solvanex.fluentanswer.mine.ui.AuthUi2
import com.solvanex.fluentanswer.mine.ui.AuthUi3
import com.solvanex.fluentanswer.mine.ui.FeedbackUi
import com.solvanex.fluentanswer.mine.ui.MyBuyOrderListUI
import com.solvanex.fluentanswer.mine.ui.MyPublishUI
import com.solvanex.fluentanswer.mine.ui.MyQuestionUI
import com.solvanex.fluentanswer.mine.ui.MyReplyQuestionUI
import com.solvanex.fluentanswer.mine.ui.MyTopicUI
import com.solvanex.fluentanswer.mine.ui.PersonalUi
import com.solvanex.fluentanswer.mine.ui.QRcodeUi
import com.solvanex.fluentanswer.mine.ui.WalletUi
import kotlinx.android.synthetic.main.fm_mine.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 我的：用户信息、各项计数与入口
 */
class MineFm : BaseFm(), HomeTabGroup.OnCheckedChangeListener {

    override val layout = R.layout.fm_mine

    override fun initViews() {
        (mContext as FullUI).initStatusBarHeight(mView.userLayout)
        // Registered before loadUserInfo starts, so the profile posted once it is saved reaches
        // userInfoEvent.
        EventBus.getDefault().register(this)
        entry(mView.userLayout) { PersonalUi.start(mContext) }
        entry(mView.tvPublish) { mContext.openUI(MyPublishUI::class.java) }
        entry(mView.tvQuestions) { MyQuestionUI.startUI(mContext) }
        entry(mView.tvAnswers) { mContext.openUI(MyReplyQuestionUI::class.java) }
        entry(mView.tvTopics) { mContext.openUI(MyTopicUI::class.java) }
        entry(mView.tvBuy) { MyBuyOrderListUI.start(mContext) }
        entry(mView.tvSell) { MyBuyOrderListUI.start(mContext, true) }
        entry(mView.tvQrCode) { QRcodeUi.start(mContext) }
        entry(mView.tvWallet) { WalletUi.start(mContext) }
        entry(mView.tvPayPassword) { PassWordUI.start(mContext) }
        entry(mView.tvAuthId) { AuthUi1.start(mContext) }
        entry(mView.tvAuthEnt) { AuthUi2.start(mContext) }
        entry(mView.tvAuthPost) { AuthUi3.start(mContext) }
        entry(mView.tvFeedback) { FeedbackUi.start(mContext) }
        // 关于平台 is the one entry wired directly, so it opens without login.
        mView.tvAbout.setOnClickListener { AboutPlatformUi.start(mContext) }
        // The cached profile shows at once, before the network answer arrives.
        showUser(MyApplication.userInfo)
        showCounts(null)
        loadUserInfo()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    // Every entry but 关于平台 needs a logged-in user; without one it opens LoginUI.
    private fun entry(view: View, open: () -> Unit) {
        view.setOnClickListener { if (MyApplication.loginData == null) mContext.openUI(LoginUI::class.java) else open() }
    }

    private fun loadUserInfo() {
        // With no login there is no token, so nothing is fetched and the header keeps 登录/注册 with
        // blank counters.
        val token = MyApplication.loginData?.token ?: return
        val params = HashMap<String, Any>()
        params["token"] = token
        mContext.jsonHttp(HttpConfig.createUrl("http://www.app-host.example:8090/wenda/api/appUser/getUserInfo", params), null) { success, json ->
            val bean = JsonUtil.getBean(json, UserInfoBean::class.java)
            if (success && bean != null && bean.httpCheck() && bean.result != null) {
                // The same result carries the counters.
                showCounts(JsonUtil.getBean(json, MineStatBean::class.java)?.result)
                // Saved after the counters are shown. The header is updated through userInfoEvent,
                // not by calling showUser here.
                MyApplication.saveUserInfo(mContext, bean.result)
            } else {
                // On failure the error is shown and the cached header and blank counters stay.
                mContext.showError(json, bean)
            }
        }
    }

    private fun showUser(info: UserInfoBean.UserInfo?) {
        GlideUtil.loadAvatar(mContext, info?.imgUrl, mView.ivAvatar)
        // Shows 登录/注册 while logged out, otherwise the nickname. A null info gives null texts,
        // which TextView shows as empty.
        mView.tvName.text = if (MyApplication.loginData == null) "登录/注册" else info?.nickName
        mView.tvCompany.text = info?.company
        mView.tvPost.text = info?.post
    }

    private fun showCounts(stat: MineStatBean.MineStat?) {
        // A null stat or a null count leaves only the label and two spaces. For example,
        // publishNum 3 gives 我发布的  3.
        mView.tvPublish.text = "我发布的  ${stat?.publishNum ?: ""}"
        mView.tvQuestions.text = "我的提问  ${stat?.questionsNum ?: ""}"
        mView.tvAnswers.text = "我的回答  ${stat?.answerNum ?: ""}"
        mView.tvTopics.text = "我的话题  ${stat?.topicNum ?: ""}"
        mView.tvBuy.text = "我买到的  ${stat?.buyNum ?: ""}"
        mView.tvSell.text = "我卖出的  ${stat?.sellNum ?: ""}"
    }

    // Posted for login, logout and profile edits (PersonalUi).
    @Subscribe
    fun loginEvent(event: LoginEvent) {
        showUser(MyApplication.userInfo)
        // The counters are blanked first, so after a logout the previous user's numbers are gone.
        // loadUserInfo then returns at once because there is no token.
        showCounts(null)
        loadUserInfo()
    }

    // Posted by MyApplication.saveUserInfo.
    @Subscribe
    fun userInfoEvent(info: UserInfoBean.UserInfo) {
        // Only the header changes here; the counters are filled by loadUserInfo.
        showUser(info)
    }

    override fun onUnSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onSelect(index: Int, button: HomeTabButton?) {
    }

    override fun onReSelect(index: Int, button: HomeTabButton?) {
    }
}
