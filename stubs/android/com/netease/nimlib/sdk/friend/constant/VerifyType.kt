// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.friend.constant): how a friend is added.
package com.netease.nimlib.sdk.friend.constant

enum class VerifyType {
    VERIFY_REQUEST
}
