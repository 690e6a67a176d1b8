// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk.team.constant): team fields, team type, join verification.
package com.netease.nimlib.sdk.team.constant

enum class TeamFieldEnum {
    Name, Introduce, VerifyType
}

enum class TeamTypeEnum {
    Normal
}

enum class VerifyTypeEnum {
    Free
}
