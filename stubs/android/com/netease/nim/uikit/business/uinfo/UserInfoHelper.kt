// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.business.uinfo): the name a chat shows for an account.
package com.netease.nim.uikit.business.uinfo

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService

object UserInfoHelper {
    /** The user's (or, for a team session, the team's) name; the id itself when it has none. */
    fun getUserTitleName(id: String?, sessionType: SessionTypeEnum): String {
        val name = when (sessionType) {
            SessionTypeEnum.P2P -> NimUIKit.userInfoProvider.getUserInfo(id)?.name
            SessionTypeEnum.Team -> NIMClient.getService(TeamService::class.java).team(id)?.name
        }
        return name?.takeIf { it.isNotEmpty() } ?: id ?: ""
    }
}
