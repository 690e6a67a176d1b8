/*
 * Response wrapper whose result carries the wallet's actual amount as text.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class WalletBean : BaseBean() {

    var result: Wallet? = null

    class Wallet {
        var actualAmt: String? = null
    }
}
