// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.contact): friend-list changes and their observers.
package com.netease.nim.uikit.api.model.contact

import com.netease.nimlib.sdk.NIMClient

interface ContactChangedObserver {
    fun onAddedOrUpdatedFriends(accounts: List<String>)
    fun onDeletedFriends(accounts: List<String>)
    fun onAddUserToBlackList(account: List<String>)
    fun onRemoveUserFromBlackList(account: List<String>)
}

class ContactChangedObservable internal constructor() {
    private val observers = ArrayList<ContactChangedObserver>()

    fun registerObserver(observer: ContactChangedObserver, register: Boolean) {
        if (register) observers.add(observer) else observers.remove(observer)
    }

    internal fun notifyAdded(accounts: List<String>) {
        NIMClient.post { observers.toList().forEach { it.onAddedOrUpdatedFriends(accounts) } }
    }
}
