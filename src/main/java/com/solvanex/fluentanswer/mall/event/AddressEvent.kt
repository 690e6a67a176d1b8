/*
 * Serializable carrier pairing an integer code with an optional, mutable Address.
 */
package com.solvanex.fluentanswer.mall.event

import com.solvanex.fluentanswer.mall.bean.Address

import java.io.Serializable

class AddressEvent(
    val code: Int,
    var address: Address? = null,
) : Serializable
