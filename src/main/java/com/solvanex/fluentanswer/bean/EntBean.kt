/*
 * Serializable response model for one enterprise certification record: token, two image URLs,
 * audit status and id.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class EntBean: BaseBean() {
    var result: Ent? = null

    class Ent: Serializable{
        var token: String? = null
        var img1Url: String? = null//图片1
        var img2Url: String? = null//图片2
        var auditStatus: String? = null//企业认证状态
        var id: String? = null//	唯一标识
    }
}
