/*
 * Shows another user's profile and drives the instant-messaging friend flow for that user. The
 * caller sets the user through setUserId before the views are built. initViews uses type to choose
 * which buttons are visible, then fetches the profile from the backend and fills the text fields.
 * Each friend action goes first through the NIM FriendService, and only when that call succeeds is
 * it recorded on the app backend by AddFriend or EditFriend, whose reply updates the buttons.
 * userId addresses both the NIM account and the backend lookup, while friendId is read only by
 * EditFriend.
 */
package com.solvanex.fluentanswer.app.fm

import android.view.View

import com.base.library.bean.BaseBean
import com.base.library.fragment.BaseFm
import com.base.library.showError
import com.base.library.showToast
import com.base.library.utils.JsonUtil
import com.google.gson.JsonObject
import com.solvanex.fluentanswer.MyApplication
import com.solvanex.fluentanswer.R
import com.solvanex.fluentanswer.bean.PersonalListBean
import com.solvanex.fluentanswer.config.HttpConfig
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.friend.constant.VerifyType
import com.netease.nimlib.sdk.friend.model.AddFriendData
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import kotlinx.android.synthetic.main.fm_user_info.*

class UserInfoFm : BaseFm() {
    override val layout: Int
        get() = R.layout.fm_user_info

    private var userId: String? = null
    private var friendId: String? = null
    private var type: String? = null
    // Returns this so it can be chained, and must run before initViews, because these fields are
    // read there and by every later request. A missing friendId stays null and is later sent as an
    // empty ids value.
    fun setUserId(userId: String?, type: String?, friendId: String? = null): UserInfoFm {
        this.userId = userId
        this.friendId = friendId
        this.type = type
        return this
    }

    // type decides which of the add / accept / reject buttons are shown
    override fun initViews() {
        // equals on a nullable String is null-safe here, so a null or unknown type such as "3"
        // falls through to the last branch, which shows the accept and reject buttons.
        if (type.equals("1")) {
            // In type "1" the add button is hidden when userId is the logged-in user's own
            // yunxinId, so a user never gets an add or chat button on their own profile.
            if (userId == MyApplication.loginData?.yunxinId) {
                user_add.visibility = View.GONE
            } else {
                user_add.visibility = View.VISIBLE
            }
            user_add_on.visibility = View.GONE
            user_add_off.visibility = View.GONE
        } else if (type.equals("2")) {
            user_add.visibility = View.GONE
            user_add_on.visibility = View.GONE
            user_add_off.visibility = View.GONE
        } else {
            user_add.visibility = View.GONE
            user_add_on.visibility = View.VISIBLE
            user_add_off.visibility = View.VISIBLE
            // user_add_off acknowledges the request with true and records status "1", while
            // user_add_on below acknowledges with false and records "2". The backend edit runs
            // only after the NIM callback reports success, and failures just show a toast.
            user_add_off.setOnClickListener {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(userId, true).setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(param: Void?) {
                            EditFriend("1")
                        }

                        override fun onFailed(code: Int) {
                            context.showToast("\u540c\u610f\u6dfb\u52a0\u597d\u53cb\u5931\u8d25")
                        }

                        override fun onException(exception: Throwable?) {
                            context.showToast("\u540c\u610f\u6dfb\u52a0\u597d\u53cb\u9519\u8bef")
                        }

                    })
            }
            user_add_on.setOnClickListener {
                NIMClient.getService(FriendService::class.java)
                    .ackAddFriendRequest(userId, false).setCallback(object : RequestCallback<Void> {
                        override fun onSuccess(param: Void?) {
                            EditFriend("2")
                        }

                        override fun onFailed(code: Int) {
                            context.showToast("\u62d2\u7edd\u6dfb\u52a0\u597d\u53cb\u5931\u8d25")
                        }

                        override fun onException(exception: Throwable?) {
                            context.showToast("\u62d2\u7edd\u6dfb\u52a0\u597d\u53cb\u9519\u8bef")
                        }

                    })
            }
        }
        // The profile fetch runs for every type, after the button listeners are attached.
        getUserListByYunxinids()
    }

    private fun getUserListByYunxinids() {
        // The content stays hidden until a successful response arrives, so a failed request leaves
        // the whole profile hidden.
        contentView.visibility = View.GONE
        val params = HashMap<String, Any>()
        params["yunxinids"] = userId ?: ""
        val url = HttpConfig.createUrl(
            "http://api.example:8090/wenda/api/appUser/getUserListByYunxinids",
            params
        )
        // The callback gets a success flag and the raw body, and the parsed bean must also pass
        // httpCheck before any field is used.
        context.jsonHttp(url, JsonObject(), { b: Boolean, s: String ->
            val bean = JsonUtil.getBean(s, PersonalListBean::class.java)
            if (b && bean != null && bean.httpCheck()) {
                contentView.visibility = View.VISIBLE
                // The click handler reads the label that is set just below to pick its action. One
                // label opens a P2P chat with menuType "userInfo" in the extras, and the other
                // sends a verify-request friend add whose success triggers AddFriend. Any other
                // text does nothing.
                user_add.setOnClickListener {
                    if (user_add.text.toString()=="\u53d1\u9001\u6d88\u606f"){
                        val bundle = HashMap<String, Any>()
                        bundle["menuType"] = "userInfo"
                        NimUIKit.startChatUI(context, SessionTypeEnum.P2P, userId, bundle)
                    }
                    if (user_add.text.toString()=="\u6dfb\u52a0\u597d\u53cb") {
                        val mType = VerifyType.VERIFY_REQUEST
                        val f = AddFriendData(userId, mType, "\u597d\u53cb\u8bf7\u6c42\u9644\u8a00")
                        NIMClient.getService(FriendService::class.java).addFriend(f)
                            .setCallback(myRequestCallback)
                    }
                }
                // The label comes from the local NIM friend list at the moment the response
                // arrives, so it does not change if the friendship changes later.
                if (NIMClient.getService(FriendService::class.java).isMyFriend(userId)){
                    user_add.text="\u53d1\u9001\u6d88\u606f"
                }else{
                    user_add.text="\u6dfb\u52a0\u597d\u53cb"
                }
                // Only the first result entry is used. A sex of "0" gives one label, and any other
                // value gives the other, including null from an empty or missing list.
                tvSex.text =
                    if (bean.result?.getOrNull(0)?.sex == "0") "\u5973" else  "\u7537"
                tvBirthday.text = bean.result?.getOrNull(0)?.birthday
                tvCity.text = bean.result?.getOrNull(0)?.home
                tvHometown.text = bean.result?.getOrNull(0)?.hometown
                tvHobby.text = bean.result?.getOrNull(0)?.hobby
                tvIntro.text = bean.result?.getOrNull(0)?.introduction
            } else {
                context.closeLoadingDialog()
                context.showError(s, bean)
            }
        })
    }

    // Shared by the add-friend click, and on NIM success it mirrors the request to the backend.
    private val myRequestCallback = object : RequestCallback<Void> {
        override fun onSuccess(param: Void?) {
            AddFriend()
        }

        override fun onFailed(code: Int) {
            context.showToast("\u53d1\u9001\u597d\u53cb\u8bf7\u6c42\u5931\u8d25")
        }

        override fun onException(exception: Throwable) {
            context.showToast("\u53d1\u9001\u597d\u53cb\u8bf7\u6c42\u9519\u8bef")
        }
    }

    private fun AddFriend() {
        val params = HashMap<String, Any>()
        // The !! throws if there is no login data or token, so a logged-in session is a
        // precondition.
        params["token"] = MyApplication.loginData?.token!!
        params["yunxinids"] = userId ?: ""
        val url = HttpConfig.createUrl(
            "http://api.example:8090/wenda/api/appRequest/add",
            params
        )
        context.dialogJsonHttp(true, url, JsonObject(), { b: Boolean, s: String ->
            val bean = JsonUtil.getBean(s, BaseBean::class.java)
            if (b && bean != null && bean.httpCheck()) {
                context.showToast("\u53d1\u9001\u597d\u53cb\u8bf7\u6c42\u6210\u529f")
            } else {
                context.closeLoadingDialog()
                context.showError(s, bean)
            }
        }, true)
    }

    /*
            * 1 同意
            * 2 拒绝
            * */
    private fun EditFriend(status:String) {
        val params = HashMap<String, Any>()
        params["token"] = MyApplication.loginData?.token!!
        // A null friendId sends an empty ids value.
        params["ids"] = friendId ?: ""
        params["status"] = status
        val url = HttpConfig.createUrl(
            "http://api.example:8090/wenda/api/appRequest/edit",
            params
        )
        context.dialogJsonHttp(true, url, JsonObject(), { b: Boolean, s: String ->
            val bean = JsonUtil.getBean(s, BaseBean::class.java)
            if (b && bean != null && bean.httpCheck()) {
                // Status "1" turns the add button into the chat label so the new friend can be
                // messaged. Any other status only hides the accept and reject pair and leaves
                // user_add hidden.
                when(status){
                    "1"->{
                        context.showToast("\u540c\u610f\u6dfb\u52a0\u597d\u53cb\u6210\u529f")
                        user_add.visibility = View.VISIBLE
                        user_add.text = "\u53d1\u9001\u6d88\u606f"
                        user_add_on.visibility = View.GONE
                        user_add_off.visibility = View.GONE
                    }
                    else->{
                        context.showToast("\u62d2\u7edd\u6dfb\u52a0\u597d\u53cb\u6210\u529f")
                        user_add_on.visibility = View.GONE
                        user_add_off.visibility = View.GONE
                    }
                }
            } else {
                context.closeLoadingDialog()
                context.showError(s, bean)
            }
        }, true)
    }
}
