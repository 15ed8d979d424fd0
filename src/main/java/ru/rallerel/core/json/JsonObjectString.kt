package ru.rallerel.core.json

import kotlinx.serialization.json.*

/** Null for missing keys, JSON null and non-primitive values, so optional fields read softly. */
fun JsonObject.stringOrNull(key: String): String? =
    this[key]?.let { value ->
        if (value is JsonNull) null
        else runCatching { value.jsonPrimitive.contentOrNull }.getOrNull()
    }
