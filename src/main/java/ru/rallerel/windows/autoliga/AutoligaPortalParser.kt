package ru.rallerel.windows.autoliga

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

internal object AutoligaPortalParser {
    private val json = Json { ignoreUnknownKeys = true }

    // Captures the hex colour of a CSS "background" / "background-color" declaration.
    private val portalBackground = Regex(
        """(?:^|;)\s*background(?:-color)?\s*:\s*(#[0-9a-fA-F]{8}|#[0-9a-fA-F]{6}|#[0-9a-fA-F]{3})(?=\s*(?:!important)?\s*(?:;|$))""",
        RegexOption.IGNORE_CASE
    )

    /**
     * Throws IllegalStateException when the root, data or data.rows is not an object. A group
     * whose value is not an array gives no offers.
     */
    fun parse(response: String): List<AutoligaPortalOffer> {
        val root = json.parseToJsonElement(response) as? JsonObject
            ?: error("Portal response is not a JSON object")
        val data = root["data"] as? JsonObject ?: error("Portal response has no data object")
        val rows = data["rows"] as? JsonObject ?: error("Portal response has no data.rows object")
        return rows.flatMap { (group, value) ->
            (value as? JsonArray).orEmpty().mapIndexedNotNull { index, rawOffer ->
                val offer = rawOffer as? JsonObject ?: return@mapIndexedNotNull null
                // Only the first background declaration with a 3-, 6- or 8-digit hex colour is
                // used, uppercased, so "#ffa" becomes "#FFA".
                val cssRule = offer.string("cssRule")
                // A blank id becomes group and array position, e.g. "a:2" for the third entry of
                // group "a"; skipped non-object entries still count. Name falls back to
                // description, then article, skipping blank values.
                AutoligaPortalOffer(
                    portalId = offer.string("id").takeUnless { it.isNullOrBlank() } ?: "$group:$index",
                    portalHash = offer.string("hash"),
                    portalGroup = group,
                    article = offer.string("article").orEmpty(),
                    brand = offer.string("brand").orEmpty(),
                    providerName = offer.string("providerName"),
                    cssRule = cssRule,
                    rowHighlightColor = cssRule
                        ?.let { portalBackground.find(it)?.groupValues?.get(1)?.uppercase() },
                    price = offer.string("price"),
                    name = offer.string("name")?.takeIf { it.isNotBlank() }
                        ?: offer.string("description")?.takeIf { it.isNotBlank() }
                        ?: offer.string("article").orEmpty(),
                    deliveryDays = offer.string("term")?.toIntOrNull(),
                    quantity = offer.string("amountNum")?.toIntOrNull(),
                    minimumQuantity = offer.string("minimumQuantity")?.toIntOrNull()
                )
            }
        }
    }

    // Null for missing keys, JSON null and non-primitive values.
    private fun JsonObject.string(key: String): String? =
        this[key]?.let { value ->
            if (value is JsonNull) null
            else runCatching { value.jsonPrimitive.contentOrNull }.getOrNull()
        }
}
