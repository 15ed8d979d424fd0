/*
 * Each supplier passes its own key names for id, article, delivery, quantity and rejects, while
 * brand, name and price use fixed keys. Values are read as text and then converted, so quoted and
 * bare JSON numbers both parse.
 */
package ru.rallerel.core.offers

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import ru.rallerel.core.json.stringOrNull

/**
 * A supplier API's flat offer row, read under that API's field names. A row without an id or a
 * readable price cannot be ordered and gives null.
 */
fun JsonElement.toSupplierOffer(supplierID: String, id: String, article: String, days: String, quantity: String, rejects: String): SupplierOffer? {
    val row = this as? JsonObject ?: return null
    // Optional numbers that cannot be parsed, such as "3-5" for days, become null instead of
    // dropping the row.
    return SupplierOffer(
        supplierID = supplierID,
        offerID = row.stringOrNull(id) ?: return null,
        brand = row.stringOrNull("brand").orEmpty(),
        article = row.stringOrNull(article).orEmpty(),
        name = row.stringOrNull("name").orEmpty(),
        price = row.stringOrNull("price")?.toDoubleOrNull() ?: return null,
        deliveryDays = row.stringOrNull(days)?.toIntOrNull(),
        quantity = row.stringOrNull(quantity)?.toIntOrNull(),
        rejectPercent = row.stringOrNull(rejects)?.toDoubleOrNull(),
    )
}
