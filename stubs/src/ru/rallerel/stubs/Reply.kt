// Stands in for: nothing real; response helper shared by the stub servers.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpExchange

/** Sends [body]: a String as an HTML page, a JsonElement as JSON, so each answer is one call. */
internal fun HttpExchange.reply(status: Int, body: Any) {
    val bytes = body.toString().toByteArray()
    responseHeaders.set("Content-Type", (if (body is String) "text/html" else "application/json") + "; charset=utf-8")
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.write(bytes)
}
