/*
 * On click, opens a one-to-one NimUIKit chat with the account in result.yunxinid and passes a map
 * of extras.
 */
package com.solvanex.fluentanswer.app

import android.view.View
import com.solvanex.fluentanswer.bean.QuestionInfoBean
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class AnswerInfoChatClickListener(private val owner: AnswerInfoCallback, private val bean: QuestionInfoBean) : View.OnClickListener {

    override fun onClick(view: View?) {
        val map: HashMap<String, Any> = HashMap()
        // The only extra is menuType set to userInfo; result must be non-null by this point.
        map["menuType"] = "userInfo"
        NimUIKit.startChatUI(owner.ui, SessionTypeEnum.P2P, bean.result!!.yunxinid, map)
    }
}
