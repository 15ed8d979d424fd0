/*
 * Serves fixed answers per request path on a free local port. It looks each request up in the
 * shared map when it arrives, so a test can change answers between calls. Unknown paths get 404
 * with a JSON error.
 */
package ru.rallerel

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * A licence server with the test's own answers, for the branches the stub never takes (paid,
 * granted). Each path answers status and body from the map, which a test may change.
 */
fun answeringServer(answers: MutableMap<String, Pair<Int, String>>): HttpServer =
    HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val (status, body) = answers[exchange.requestURI.path] ?: (404 to """{"error":"нет"}""")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
