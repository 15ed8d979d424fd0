// Stands in for: nothing real; request parsing shared by the stub servers.
package ru.rallerel.stubs

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/** The body as a JSON object; anything else throws, which [route] answers with 400. */
internal fun HttpExchange.jsonBody() = Json.parseToJsonElement(requestBody.readBytes().decodeToString()).jsonObject
