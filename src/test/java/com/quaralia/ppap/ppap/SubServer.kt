/*
 * Serves a YAML subscription over HTTP on the loopback interface, on a port the system picks. Each
 * request reads the volatile body afresh, so a test can swap the served text between fetches.
 * config() builds a rule-mode configuration whose two groups list the given node names.
 */
package com.quaralia.ppap.ppap

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/** A subscription served on this machine's loopback; body null answers 404. */
class SubServer : AutoCloseable {
    @Volatile
    var body: String? = config("node-a", "node-b")
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val bytes = body?.toByteArray()
            // A length of -1 tells HttpServer that no response body follows, which the 404 case
            // needs.
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        start()
    }
    val url = "http://localhost:${server.address.port}/sub.yaml"

    override fun close() = server.stop(0)

    companion object {
        fun config(vararg nodes: String) = buildString {
            append("mode: rule\nproxies:\n")
            // Ports count up from 8000 by position, so node-a gets 8000 and node-b gets 8001.
            nodes.forEachIndexed { i, n -> append("  - {name: $n, type: ss, server: $n.example, port: ${8000 + i}}\n") }
            append("proxy-groups:\n  - {name: Proxy, type: select, proxies: [${nodes.joinToString()}]}\n")
            append("  - {name: Auto, type: url-test, proxies: [${nodes.joinToString()}]}\n")
            append("rules:\n  - DOMAIN-SUFFIX,gstatic.com,Proxy\n  - MATCH,DIRECT\n")
        }
    }
}
