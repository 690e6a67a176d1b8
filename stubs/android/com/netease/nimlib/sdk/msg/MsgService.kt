// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.msg): messages per session and each account's recent
// contacts, kept in this JVM. A custom attachment is stored as its toJson text and read back through the
// registered MsgAttachmentParser, as on the wire.
package com.netease.nimlib.sdk.msg

import com.netease.nimlib.sdk.CODE_FORBIDDEN
import com.netease.nimlib.sdk.CODE_NOT_LOGGED_IN
import com.netease.nimlib.sdk.CODE_OK
import com.netease.nimlib.sdk.Done
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.team.TeamService

/**
 * One message log is shared by every account in this JVM and numbered by seq. A send writes the
 * recent entry of each viewer at once, and listeners run on the main thread. All of it is lost
 * when the process ends, while the SDK keeps messages in a local database and syncs them through
 * its server.
 */
class MsgService {
    private class Stored(val seq: Long, val from: String, val type: SessionTypeEnum, val to: String,
                         val msgType: MsgTypeEnum, val content: String?, val attach: String?, val time: Long)

    private val stored = ArrayList<Stored>()
    private val recents = HashMap<String, LinkedHashMap<Pair<SessionTypeEnum, String>, Stored>>()
    private val clearedAt = HashMap<Triple<String, SessionTypeEnum, String>, Long>()
    private var parser: MsgAttachmentParser? = null
    internal val listeners = ArrayList<() -> Unit>()

    fun registerCustomAttachmentParser(parser: MsgAttachmentParser) {
        this.parser = parser
    }

    /** To an account the server issued, or to a team the sender is in. */
    fun sendMessage(message: IMMessage, resend: Boolean): InvocationFuture<Void> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val id = message.sessionId
        val viewers = when (message.sessionType) {
            SessionTypeEnum.P2P -> if (id in NIMClient.imAccounts()) listOf(me to id, id to me) else null
            SessionTypeEnum.Team -> NIMClient.getService(TeamService::class.java).team(id)?.members
                ?.takeIf { me in it }?.map { it to id }
        } ?: return Done(CODE_FORBIDDEN)
        val s = Stored((stored.lastOrNull()?.seq ?: 0) + 1, me, message.sessionType, id, message.msgType,
            message.content, message.attachment?.toJson(true), System.currentTimeMillis())
        stored.add(s)
        viewers.forEach { (viewer, contact) -> recents.getOrPut(viewer) { LinkedHashMap() }[message.sessionType to contact] = s }
        message.fromAccount = me
        message.time = s.time
        changed()
        return Done(CODE_OK)
    }

    fun queryRecentContacts(): InvocationFuture<List<RecentContact>> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val list = recents[me].orEmpty().map { (key, s) ->
            RecentContact(key.second, key.first, s.from, s.msgType, s.content, attachment(s), s.time)
        }
        return Done(CODE_OK, list.sortedByDescending { it.time })
    }

    fun deleteRecentContact2(contactId: String?, sessionType: SessionTypeEnum) {
        val me = NIMClient.account ?: return
        recents[me]?.remove(sessionType to (contactId ?: return))
        changed()
    }

    /** Hides the session's messages so far from the logged-in account; the other side keeps them. */
    fun clearChattingHistory(contactId: String?, sessionType: SessionTypeEnum) {
        val me = NIMClient.account ?: return
        clearedAt[Triple(me, sessionType, contactId ?: return)] = stored.lastOrNull()?.seq ?: 0
        changed()
    }

    internal fun messages(sessionId: String, type: SessionTypeEnum): List<IMMessage> {
        val me = NIMClient.account ?: return emptyList()
        val cleared = clearedAt[Triple(me, type, sessionId)] ?: 0
        return stored.filter {
            it.seq > cleared && it.type == type && when (type) {
                SessionTypeEnum.P2P -> it.from == me && it.to == sessionId || it.from == sessionId && it.to == me
                SessionTypeEnum.Team -> it.to == sessionId
            }
        }.map { s ->
            IMMessage(sessionId, type, s.msgType, s.content, attachment(s)).also {
                it.fromAccount = s.from
                it.time = s.time
            }
        }
    }

    private fun attachment(s: Stored): MsgAttachment? = s.attach?.let { parser?.parse(it) }

    private fun changed() {
        NIMClient.post { listeners.toList().forEach { it() } }
    }
}

object MessageBuilder {
    fun createTextMessage(sessionId: String, sessionType: SessionTypeEnum, text: String?) =
        IMMessage(sessionId, sessionType, MsgTypeEnum.text, text, null)

    fun createCustomMessage(sessionId: String, sessionType: SessionTypeEnum, attachment: MsgAttachment) =
        IMMessage(sessionId, sessionType, MsgTypeEnum.custom, null, attachment)
}
