/*
 * Turns a JSON portal response into a flat list of AutoligaPortalOffer values. parse walks
 * data.rows, whose keys are group names that map to arrays of offer objects. It builds one offer
 * per object element, in group order and then array order. A missing root, data or rows object
 * stops the parse with an error, while non-array rows and non-object elements are skipped without
 * one.
 */
package ru.rallerel.windows.autoliga

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import ru.rallerel.core.json.stringOrNull

internal object AutoligaPortalParser {
    private val json = Json { ignoreUnknownKeys = true }

    // Captures the hex colour of a CSS "background" / "background-color" declaration.
    private val portalBackground = Regex(
        """(?:^|;)\s*background(?:-color)?\s*:\s*(#[0-9a-fA-F]{8}|#[0-9a-fA-F]{6}|#[0-9a-fA-F]{3})(?=\s*(?:!important)?\s*(?:;|$))""",
        RegexOption.IGNORE_CASE
    )

    /**
     * error throws IllegalStateException when root, data or data.rows is not an object; malformed
     * JSON already fails in parseToJsonElement.
     */
    fun parse(response: String): List<AutoligaPortalOffer> {
        val root = json.parseToJsonElement(response) as? JsonObject
            ?: error("Portal response is not a JSON object")
        val data = root["data"] as? JsonObject ?: error("Portal response has no data object")
        val rows = data["rows"] as? JsonObject ?: error("Portal response has no data.rows object")
        return rows.flatMap { (group, value) ->
            (value as? JsonArray).orEmpty().mapIndexedNotNull { index, rawOffer ->
                val offer = rawOffer as? JsonObject ?: return@mapIndexedNotNull null
                val cssRule = offer.stringOrNull("cssRule")
                // Id falls back to group and index, so the third element of group "x" gets "x:2".
                // Name falls back to description and then to article, skipping blanks. Highlight
                // is the first background hex in cssRule, uppercased, so "background:#ffcc00;"
                // gives "#FFCC00". The numeric fields are null when absent or not whole numbers.
                AutoligaPortalOffer(
                    portalId = offer.stringOrNull("id").takeUnless { it.isNullOrBlank() } ?: "$group:$index",
                    portalHash = offer.stringOrNull("hash"),
                    portalGroup = group,
                    article = offer.stringOrNull("article").orEmpty(),
                    brand = offer.stringOrNull("brand").orEmpty(),
                    providerName = offer.stringOrNull("providerName"),
                    cssRule = cssRule,
                    rowHighlightColor = cssRule
                        ?.let { portalBackground.find(it)?.groupValues?.get(1)?.uppercase() },
                    price = offer.stringOrNull("price"),
                    name = offer.stringOrNull("name")?.takeIf { it.isNotBlank() }
                        ?: offer.stringOrNull("description")?.takeIf { it.isNotBlank() }
                        ?: offer.stringOrNull("article").orEmpty(),
                    deliveryDays = offer.stringOrNull("term")?.toIntOrNull(),
                    quantity = offer.stringOrNull("amountNum")?.toIntOrNull(),
                    minimumQuantity = offer.stringOrNull("minimumQuantity")?.toIntOrNull()
                )
            }
        }
    }
}
