package com.solvanex.fluentanswer.config

open class BaseHttpConfig {

    /** The server root: the setting "fluentanswer.server" where it is given, else the first one. */
    val url: String
        get() = System.getProperty("fluentanswer.server") ?: Url

    companion object {
        private val Url = "http://203.0.113.10:8090/wenda"
    }
}
