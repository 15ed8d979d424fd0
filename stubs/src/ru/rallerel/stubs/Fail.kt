// Stands in for: nothing real; the error answer the program's servers share.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Answers {"error": message}, the text the program shows the user. */
internal fun HttpExchange.fail(status: Int, message: String) = reply(status, JsonObject(mapOf("error" to JsonPrimitive(message))))
