package ru.rallerel.core.json

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Null for missing keys, JSON null and non-primitive values, so optional fields read softly. */
fun JsonObject.stringOrNull(key: String): String? =
    this[key]?.let { value ->
        if (value is JsonNull) null
        else runCatching { value.jsonPrimitive.contentOrNull }.getOrNull()
    }
