/*
 * Gathers the app's shared string constants in one object, so callers use the same literal values.
 * Some values repeat or differ only by letter case, and Kotlin string equality is case-sensitive.
 */
package com.solvanex.fluentanswer.config

object AppConfig {

    const val userInfo = "userInfo"
    const val citiesJson = "citiesJson"
    const val city = "city"
    const val loaction = "loaction"
    const val isFirst = "isFirst"
    const val AreaList = "AreaList"
    const val Index = "Index"
    const val FriendId = "FriendId"
    const val Yunxinid = "yunxinid"
    /**
     * The value "title" differs from Title's "Title" only in case, so the two never compare equal.
     */
    const val TOPIC = "title"
    const val TOPICID = "TIPOCID"
    const val Answer = "Answer"
    const val Event = "Event"
    const val Awards = "Awards"
    const val MSG = "MSG"
    const val Title = "Title"
    const val Url = "Url"
    const val Phone = "Phone"
    /**
     * Has the same value as ImID, so the two names are interchangeable wherever the string is
     * compared.
     */
    const val ID = "ID"
    const val Bean = "Bean"
    const val EditText = "EditText"
    const val Quesid = "quesid"
    const val RewardAmt = "rewardAmt"
    //IM
    const val ImID = "ID"
    /**
     * Differs from IMLoginInfo only in letter case, so the two stay distinct strings.
     */
    const val imLoginInfo = "imLoginInfo"
    const val Enable = "Enable"
    const val loginData = "loginData"
    const val IMLoginInfo = "IMLoginInfo"
}
