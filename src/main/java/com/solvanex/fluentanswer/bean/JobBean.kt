/*
 * Wraps a single job record whose fields, including audit status and three image URLs, are all
 * nullable strings.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean
import java.io.Serializable

class JobBean : BaseBean() {

    var result: Job? = null

    /**
     * Only Job is Serializable, not the outer JobBean.
     */
    class Job: Serializable {
        var certClass: String? = null
        var post: String? = null
        var company: String? = null
        var auditStatus: String? = null
        var token: String? = null
        var id: String? = null
        var img1Url: String? = null
        var img2Url: String? = null
        var img3Url: String? = null
    }
}
