// Stands in for: nothing real; the offer search every supplier stub runs.
package ru.rallerel.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/** [supplier]'s offers for [article] ignoring case, spaces and '-' (so "oc 90" finds "OC90"), and [brand] if given. */
internal fun supplierOffers(root: JsonObject, supplier: String, article: String?, brand: String? = null): List<JsonObject> {
    val key = { text: String? -> text.orEmpty().filterNot { it.isWhitespace() || it == '-' }.lowercase() }
    return (root["offers"] as? JsonArray).orEmpty().filterIsInstance<JsonObject>().filter {
        it.field("supplier") == supplier && key(article).isNotEmpty() && key(it.field("article")) == key(article) &&
            (brand.isNullOrBlank() || it.field("brand").equals(brand.trim(), ignoreCase = true))
    }
}
