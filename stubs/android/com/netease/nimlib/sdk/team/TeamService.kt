// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.team): the teams of the accounts on this machine, with
// their creator and members; the creator alone renames, removes members and dismisses.
package com.netease.nimlib.sdk.team

import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.CODE_FORBIDDEN
import com.netease.nimlib.sdk.CODE_NOT_FOUND
import com.netease.nimlib.sdk.CODE_NOT_LOGGED_IN
import com.netease.nimlib.sdk.CODE_OK
import com.netease.nimlib.sdk.Done
import com.netease.nimlib.sdk.InvocationFuture
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum
import com.netease.nimlib.sdk.team.model.CreateTeamResult
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember
import java.io.Serializable

/**
 * Teams live only in this JVM's map, with ids counted up from 1001, while the SDK gets team ids
 * from its server. Each change calls NimUIKit's team observable directly and at once, and change()
 * turns a missing login, team or right into 401, 404 or 403.
 */
class TeamService {
    private val teams = LinkedHashMap<String, Team>()
    private var lastId = 1000
    private val observable get() = NimUIKit.getTeamChangedObservable()

    internal fun team(id: String?) = id?.let { teams[it] }

    /** The creator is the logged-in account and the first member; [members] join at once. */
    fun createTeam(fields: Map<TeamFieldEnum, Serializable>, type: TeamTypeEnum, postscript: String?,
                   members: List<String>?): InvocationFuture<CreateTeamResult> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val team = Team((++lastId).toString(), me)
        update(team, fields)
        team.members.add(me)
        members?.forEach { if (it !in team.members) team.members.add(it) }
        teams[team.id] = team
        observable.notifyTeamsUpdated(listOf(team))
        return Done(CODE_OK, CreateTeamResult(team))
    }

    fun queryTeamList(): InvocationFuture<List<Team>> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        return Done(CODE_OK, teams.values.filter { me in it.members })
    }

    fun queryMemberList(teamId: String?): InvocationFuture<List<TeamMember>> {
        val team = team(teamId) ?: return Done(CODE_NOT_FOUND)
        return Done(CODE_OK, team.members.map { TeamMember(team.id, it) })
    }

    fun searchTeam(teamId: String?): InvocationFuture<Team> {
        val team = team(teamId) ?: return Done(CODE_NOT_FOUND)
        return Done(CODE_OK, team)
    }

    fun addMembers(teamId: String?, accounts: List<String>): InvocationFuture<Void> = change(teamId, false) { team, _ ->
        val added = accounts.filter { it !in team.members }
        team.members.addAll(added)
        observable.notifyMembersUpdated(added.map { TeamMember(team.id, it) })
        observable.notifyTeamsUpdated(listOf(team))
    }

    fun removeMembers(teamId: String?, accounts: List<String>): InvocationFuture<Void> = change(teamId, true) { team, me ->
        val removed = accounts.filter { it != me && it in team.members }
        team.members.removeAll(removed)
        observable.notifyMembersRemoved(removed.map { TeamMember(team.id, it) })
        observable.notifyTeamsUpdated(listOf(team))
    }

    fun updateTeamFields(teamId: String?, fields: Map<TeamFieldEnum, Serializable>): InvocationFuture<Void> =
        change(teamId, true) { team, _ ->
            update(team, fields)
            observable.notifyTeamsUpdated(listOf(team))
        }

    fun dismissTeam(teamId: String?): InvocationFuture<Void> = change(teamId, true) { team, _ ->
        teams.remove(team.id)
        team.members.clear()
        observable.notifyTeamRemoved(team)
    }

    /** The creator cannot quit: the creator dismisses the team instead. */
    fun quitTeam(teamId: String?): InvocationFuture<Void> {
        if (team(teamId)?.creator == NIMClient.account) return Done(CODE_FORBIDDEN)
        return change(teamId, false) { team, me ->
            team.members.remove(me)
            observable.notifyMembersRemoved(listOf(TeamMember(team.id, me)))
            observable.notifyTeamsUpdated(listOf(team))
        }
    }

    private fun change(teamId: String?, creatorOnly: Boolean, block: (Team, String) -> Unit): InvocationFuture<Void> {
        val me = NIMClient.account ?: return Done(CODE_NOT_LOGGED_IN)
        val team = team(teamId) ?: return Done(CODE_NOT_FOUND)
        if (me !in team.members || creatorOnly && team.creator != me) return Done(CODE_FORBIDDEN)
        block(team, me)
        return Done(CODE_OK)
    }

    /**
     * Only Name and Introduce are applied here, and a VerifyType entry in the map is ignored,
     * unlike the SDK, which sets the team's join verification from it.
     */
    private fun update(team: Team, fields: Map<TeamFieldEnum, Serializable>) {
        fields[TeamFieldEnum.Name]?.let { team.name = it.toString() }
        fields[TeamFieldEnum.Introduce]?.let { team.introduce = it.toString() }
    }
}
