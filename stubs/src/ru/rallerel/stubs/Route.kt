// Stands in for: nothing real; request routing shared by the stub servers.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

/**
 * Serves [path] (exactly, or all below it if [prefix]) for [method] (null: any), so other
 * requests get 404/405 as from a real server, and a malformed one a 400 rather than a reset.
 */
internal fun HttpServer.route(path: String, method: String?, prefix: Boolean = false, handler: (HttpExchange) -> Unit) {
    createContext(path) { exchange ->
        try {
            when {
                !prefix && exchange.requestURI.path != path -> exchange.fail(404, "Не найдено.")
                method != null && exchange.requestMethod != method -> exchange.fail(405, "Метод не поддерживается.")
                else -> handler(exchange)
            }
        } catch (e: Exception) {
            runCatching { exchange.fail(400, "Некорректный запрос.") }
        } finally {
            exchange.close()
        }
    }
}
