// Stands in for: nothing real; request routing shared by the stub servers.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

/** Serves [path], or all below it if [prefix], for [method] (null: any); a malformed request gets 400, not a reset. */
internal fun HttpServer.route(path: String, method: String?, prefix: Boolean = false, handler: (HttpExchange) -> Unit) {
    createContext(path) { exchange ->
        try {
            if ((prefix || exchange.requestURI.path == path) && (method == null || exchange.requestMethod == method)) handler(exchange)
            else exchange.fail(404, "Нет такого адреса.")
        } catch (e: Exception) {
            runCatching { exchange.fail(400, "Некорректный запрос.") }
        } finally {
            exchange.close()
        }
    }
}
