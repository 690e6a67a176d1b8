/*
 * Constant strings for chat menu types, each equal to its own name.
 */
package com.netease.im.config

object ChatMenuType {
    const val menuType = "menuType"
    const val question = "question"
    const val ansclosely = "ansclosely"
    const val closely = "closely"
    const val userInfo = "userInfo"
}
