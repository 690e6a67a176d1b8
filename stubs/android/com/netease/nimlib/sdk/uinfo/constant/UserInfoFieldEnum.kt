// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.constant): the user fields the app updates.
package com.netease.nimlib.sdk.uinfo.constant

enum class UserInfoFieldEnum {
    Name, AVATAR
}
