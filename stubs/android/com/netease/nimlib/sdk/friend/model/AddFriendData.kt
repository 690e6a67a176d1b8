// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.friend.model): a friend request to send.
package com.netease.nimlib.sdk.friend.model

import com.netease.nimlib.sdk.friend.constant.VerifyType

class AddFriendData(val account: String?, val verifyType: VerifyType, val msg: String?)
