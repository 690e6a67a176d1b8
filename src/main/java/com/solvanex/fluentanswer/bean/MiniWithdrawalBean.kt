package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class MiniWithdrawalBean : BaseBean() {
    /**
     * The smallest amount that may be withdrawn, as text.
     */
    var result: String? = null
}
