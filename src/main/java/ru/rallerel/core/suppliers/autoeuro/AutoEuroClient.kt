package ru.rallerel.core.suppliers.autoeuro

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.offers.SupplierOffer

/**
 * Searches AutoEuro's JSON API. The key is read on every search, so a key saved in the settings
 * counts at once.
 */
class AutoEuroClient(
    private val client: HttpClient,
    private val baseUrl: String,
    private val credentials: AutoEuroCredentialSource,
) {
    suspend fun search(article: String): List<SupplierOffer> {
        val key = credentials.apiKey() ?: error("Ключ AutoEuro не задан.")
        val response = client.get("${baseUrl.trimEnd('/')}/api/v2/json/search_items/${key.encodeURLPathPart()}") {
            parameter("code", article.trim())
        }
        val root = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            error(root?.stringOrNull("ERROR") ?: "AutoEuro HTTP ${response.status.value}")
        }
        val rows = root?.get("DATA") as? JsonArray ?: error("AutoEuro прислал ответ без DATA.")
        // Rows without a key or a price cannot be ordered, so they are left out.
        return rows.mapNotNull { row ->
            val offer = row as? JsonObject ?: return@mapNotNull null
            SupplierOffer(
                supplierID = "autoeuro",
                offerID = offer.stringOrNull("offer_key") ?: return@mapNotNull null,
                brand = offer.stringOrNull("brand").orEmpty(),
                article = offer.stringOrNull("code").orEmpty(),
                name = offer.stringOrNull("name").orEmpty(),
                price = offer.stringOrNull("price")?.toDoubleOrNull() ?: return@mapNotNull null,
                deliveryDays = offer.stringOrNull("delivery_days")?.toIntOrNull(),
                quantity = offer.stringOrNull("amount")?.toIntOrNull(),
                rejectPercent = offer.stringOrNull("rejects")?.toDoubleOrNull(),
            )
        }
    }
}
