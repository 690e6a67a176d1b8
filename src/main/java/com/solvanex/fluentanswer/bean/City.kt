/*
 * Serializable region node with name, id, spellings and child regions that form a tree. toString
 * shows the name, or empty text when there is none.
 */
package com.solvanex.fluentanswer.bean

import java.io.Serializable

class City: Serializable{
    var regionName: String? = null//区域名称
    var areaId: String? = null//区域ID
    var simpleSpelling: String? = null//区域简拼

    var pinyin: String? = null
    val children: List<City>? = null//子区域列表

    override fun toString(): String {
        return regionName ?:""
    }
}
