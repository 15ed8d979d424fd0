// Stands in for: nothing real; a handle on the running stub servers.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpServer

/** Stops them all; their dispatcher threads would otherwise keep the JVM alive. */
class StubServers(private val servers: List<HttpServer>) {
    fun stop() = servers.forEach { it.stop(0) }
}
