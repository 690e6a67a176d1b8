/*
 * result arrives as a JSON string. parse() must be called to fill data, and a null result is read
 * as an empty array.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import com.base.library.utils.JsonUtil
import com.google.gson.reflect.TypeToken

class CityBean: BaseBean() {
    var result: String? = null
    var data: List<City>? = null

    fun parse(){
        data = JsonUtil.getList(result?: "[]", object : TypeToken<List<City>>(){});
    }
}
