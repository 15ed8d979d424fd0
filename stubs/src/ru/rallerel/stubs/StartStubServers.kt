// Stands in for: every remote host the program talks to, all started on this machine.
package ru.rallerel.stubs

import java.nio.file.Path

/**
 * Starts every stub on a free local port and points the program at them through the
 * rallerel.*.url properties it reads, so its real clients run unchanged. Callable repeatedly in
 * one JVM (tests do): each call starts fresh servers and reuses the keystore.
 */
fun startStubServers(offersFile: Path, workDir: Path): StubServers {
    val tls = stubTls(workDir)
    val servers = mapOf(
        "license" to startLicenseStub(),
        "autoeuro" to startAutoEuroStub(offersFile),
        "autopiter" to startAutopiterStub(offersFile),
        "tradesoft" to startTradeSoftStub(offersFile),
        "autoliga" to startAutoligaPortalStub(offersFile, tls),
        "feedback" to startFeedbackStub(),
    )
    servers.forEach { (name, server) ->
        val port = server.address.port
        System.setProperty("rallerel.$name.url", when (name) {
            "autoliga" -> "https://localhost:$port"
            "tradesoft" -> "http://127.0.0.1:$port/3.0/"
            else -> "http://127.0.0.1:$port"
        })
    }
    return StubServers(servers.values.toList())
}
