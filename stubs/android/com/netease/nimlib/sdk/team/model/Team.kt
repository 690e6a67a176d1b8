// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.team.model): a team, its members, a created team.
package com.netease.nimlib.sdk.team.model

class Team internal constructor(val id: String, val creator: String) {
    var name: String? = null
        internal set
    var introduce: String? = null
        internal set
    internal val members = ArrayList<String>()
    val memberCount: Int
        get() = members.size
}

class TeamMember internal constructor(val tid: String, val account: String)

class CreateTeamResult internal constructor(val team: Team)
