/*
 * Custom message type codes, and the list digest text for each known type.
 */
package com.netease.im.parser

/**
 * 自定义消息的类型
 *
 */
object CustomAttachmentType {

    const val COMMODITY = 1

    fun getParseText(type: Int): String {
        var summary = ""
        when (type) {
            COMMODITY -> summary = "[商品]"
        }
        return summary
    }
}
