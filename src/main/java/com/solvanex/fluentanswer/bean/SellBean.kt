/*
 * Parses one sold order into BuyBean's Buy shape.
 */
package com.solvanex.fluentanswer.bean

import com.base.library.bean.BaseBean

class SellBean : BaseBean() {
    var result: BuyBean.Buy? = null
}
