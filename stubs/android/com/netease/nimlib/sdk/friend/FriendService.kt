// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.friend): friend requests and the friend lists of the
// accounts on this machine; a friendship is mutual once the request is acked.
package com.netease.nimlib.sdk.friend

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.CODE_NOT_FOUND
import com.netease.nimlib.sdk.CODE_NOT_LOGGED_IN
import com.netease.nimlib.sdk.CODE_OK
import com.netease.nimlib.sdk.Done
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.model.AddFriendData

class FriendService {
    private val friends = HashMap<String, MutableSet<String>>()
    private val requests = HashSet<Pair<String, String>>()

    val friendAccounts: List<String>
        get() = NIMClient.account?.let { friends[it]?.toList() } ?: emptyList()

    fun isMyFriend(account: String?) = NIMClient.account?.let { friends[it]?.contains(account) } == true

    /** VERIFY_REQUEST: leaves a request that the other account answers with ackAddFriendRequest. */
    fun addFriend(data: AddFriendData): InvocationFuture<Void> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val to = data.account
        if (to == null || to == me || to !in NIMClient.imAccounts()) return Done(CODE_NOT_FOUND)
        requests.add(me to to)
        return Done(CODE_OK)
    }

    /** Answers the request that [account] sent to the logged-in account. */
    fun ackAddFriendRequest(account: String?, agree: Boolean): InvocationFuture<Void> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        if (account == null || !requests.remove(account to me)) return Done(CODE_NOT_FOUND)
        if (agree) {
            friends.getOrPut(me) { LinkedHashSet() }.add(account)
            friends.getOrPut(account) { LinkedHashSet() }.add(me)
            NimUIKit.getContactChangedObservable().notifyAdded(listOf(account))
        }
        return Done(CODE_OK)
    }
}
