package com.solvanex.fluentanswer.start

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URL
import java.net.URLEncoder

/**
 * Starts the backend stand-in (stubs/server/server.py) once per JVM on a free port of 127.0.0.1 and
 * points the app's server setting and the IM stand-in's accounts file at it.
 */
object StandInServer {

    fun start() {
        if (System.getProperty("fluentanswer.server") != null) return
        val (root, accounts) = launch()
        System.setProperty("fluentanswer.im.accounts", accounts)
        System.setProperty("fluentanswer.server", root)
    }

    /** Starts one more stand-in with the given server.py [options]; answers its root and its IM accounts file. */
    fun launch(vararg options: String): Pair<String, String> {
        val accounts = File.createTempFile("fluentanswer-im-accounts", ".json")
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--im-accounts", accounts.path, *options)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stand-in server did not start")
        val port = line.removePrefix("LISTENING ").trim()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        return "http://127.0.0.1:$port/wenda" to accounts.path
    }

    /** Calls the stand-in directly (not through the app), e.g. to put questions on it before a run. */
    fun call(path: String, vararg params: Pair<String, Any?>): JsonObject {
        val query = params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v?.toString() ?: "", "UTF-8") }
        val url = URL(System.getProperty("fluentanswer.server") + "/api/" + path + "?" + query)
        return JsonParser.parseString(url.readText()).asJsonObject
    }
}
