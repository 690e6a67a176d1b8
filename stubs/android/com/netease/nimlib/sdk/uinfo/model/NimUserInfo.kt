// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.uinfo.model): a user's name and avatar.
package com.netease.nimlib.sdk.uinfo.model

class NimUserInfo(val account: String, val name: String?, val avatar: String?)
