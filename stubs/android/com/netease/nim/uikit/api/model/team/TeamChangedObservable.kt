// Stand-in for the NetEase IM UIKit (com.netease.nim.uikit.api.model.team): team and member changes, their
// observers, and the team lookup.
package com.netease.nim.uikit.api.model.team

import com.netease.nim.uikit.api.model.SimpleCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.Team
import com.netease.nimlib.sdk.team.model.TeamMember

interface TeamDataChangedObserver {
    fun onUpdateTeams(teams: List<Team>)
    fun onRemoveTeam(team: Team)
}

interface TeamMemberDataChangedObserver {
    fun onUpdateTeamMember(members: List<TeamMember>)
    fun onRemoveTeamMember(members: List<TeamMember>)
}

class TeamChangedObservable internal constructor() {
    private val teamObservers = ArrayList<TeamDataChangedObserver>()
    private val memberObservers = ArrayList<TeamMemberDataChangedObserver>()

    fun registerTeamDataChangedObserver(observer: TeamDataChangedObserver, register: Boolean) {
        if (register) teamObservers.add(observer) else teamObservers.remove(observer)
    }

    fun registerTeamMemberDataChangedObserver(observer: TeamMemberDataChangedObserver, register: Boolean) {
        if (register) memberObservers.add(observer) else memberObservers.remove(observer)
    }

    internal fun notifyTeamsUpdated(teams: List<Team>) {
        NIMClient.post { teamObservers.toList().forEach { it.onUpdateTeams(teams) } }
    }

    internal fun notifyTeamRemoved(team: Team) {
        NIMClient.post { teamObservers.toList().forEach { it.onRemoveTeam(team) } }
    }

    internal fun notifyMembersUpdated(members: List<TeamMember>) {
        NIMClient.post { memberObservers.toList().forEach { it.onUpdateTeamMember(members) } }
    }

    internal fun notifyMembersRemoved(members: List<TeamMember>) {
        NIMClient.post { memberObservers.toList().forEach { it.onRemoveTeamMember(members) } }
    }
}

class TeamProvider internal constructor() {
    fun getTeamById(teamId: String?): Team? = NIMClient.getService(TeamService::class.java).team(teamId)

    fun fetchTeamById(teamId: String?, callback: SimpleCallback<Team>?) {
        val team = getTeamById(teamId)
        NIMClient.post { callback?.onResult(team != null, team, if (team != null) 200 else 404) }
    }
}
