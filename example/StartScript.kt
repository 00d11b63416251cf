package com.quaralia.ppap.ppap

import com.google.gson.Gson
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app as Android does (PpapApplication, then MainActivity) and plays Dart's side from
 * the script named by -Dscript. Lines:
 *   <channel> <method> [json arguments]   send a call; its reply is printed when it comes
 *   wait <seconds>                         keep the main looper and the services running
 *   consent yes|no                         how the user answers the VPN consent dialog
 *   install <package> <label>              install a launcher app
 *   dial <host>:<port>                     a connection through the engine
 * Blank lines and lines starting with # are skipped.
 */
@RunWith(RobolectricTestRunner::class)
class StartScript {
    @Test
    fun run() {
        val script = File(System.getProperty("script") ?: error("name the script with -Dscript=FILE"))
        val host = Host { println(it) }
        println("started: ${host.activity.javaClass.name} in ${host.activity.application.javaClass.name}")
        for (raw in script.readLines()) {
            val line = raw.trim()
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val parts = line.split(Regex("\\s+"), limit = 3)
            when (parts[0]) {
                "wait" -> host.run(parts[1].toDouble())
                "consent" -> host.consent(parts[1] == "yes")
                "install" -> host.install(parts[1], parts.getOrElse(2) { parts[1] })
                "dial" -> parts[1].split(":").let { println("dialed via ${host.dial(it[0], it[1].toInt())}") }
                else -> host.send(parts[0], parts[1], parts.getOrNull(2)?.let { Gson().fromJson(it, Map::class.java) })
            }
            host.run(0.05)
        }
        host.run(0.5)
    }
}
