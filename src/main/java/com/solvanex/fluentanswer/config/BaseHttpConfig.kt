package com.solvanex.fluentanswer.config

open class BaseHttpConfig {

    val url: String
        get() = Url

    companion object {
        private val Url = "http://203.0.113.10:8090/wenda"
    }
}
