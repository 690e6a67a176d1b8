package com.solvanex.fluentanswer.start

import java.io.File

/**
 * Starts the backend stand-in (stubs/server/server.py) once per JVM on a free port of 127.0.0.1 and
 * points the app's server setting and the IM stand-in's accounts file at it.
 */
object StandInServer {

    fun start() {
        if (System.getProperty("fluentanswer.server") != null) return
        val accounts = File.createTempFile("fluentanswer-im-accounts", ".json")
        val process = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--im-accounts", accounts.path)
            .redirectError(ProcessBuilder.Redirect.INHERIT)
            .start()
        val line = process.inputStream.bufferedReader().readLine() ?: error("the stand-in server did not start")
        val port = line.removePrefix("LISTENING ").trim()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        System.setProperty("fluentanswer.im.accounts", accounts.path)
        System.setProperty("fluentanswer.server", "http://127.0.0.1:$port/wenda")
    }
}
