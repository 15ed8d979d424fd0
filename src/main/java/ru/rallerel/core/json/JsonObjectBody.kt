package ru.rallerel.core.json

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * The body as a JSON object, or null when it is not one: error answers are read for their text
 * whatever shape a server gave them.
 */
suspend fun HttpResponse.jsonObjectBody(): JsonObject? =
    runCatching { Json.parseToJsonElement(bodyAsText()) as? JsonObject }.getOrNull()
