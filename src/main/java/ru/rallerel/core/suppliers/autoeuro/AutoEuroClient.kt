/*
 * Puts the key in the URL path and the trimmed article in the code parameter, then maps DATA rows
 * to offers tagged autoeuro, dropping rows without an id or price.
 */
package ru.rallerel.core.suppliers.autoeuro

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.encodeURLPathPart
import kotlinx.serialization.json.JsonArray
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.core.offers.toSupplierOffer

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
        // Without a key no request is sent, and the search throws at once.
        val key = credentials.apiKey() ?: error("Ключ AutoEuro не задан.")
        // The key is encoded as a path segment so that its characters cannot alter the path.
        val response = client.get("${baseUrl.trimEnd('/')}/api/v2/json/search_items/${key.encodeURLPathPart()}") {
            parameter("code", article.trim())
        }
        val root = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            error(root?.stringOrNull("ERROR") ?: "AutoEuro HTTP ${response.status.value}")
        }
        // A 2xx answer without a DATA array throws; an empty array gives no offers.
        return (root?.get("DATA") as? JsonArray ?: error("Ответ без DATA."))
            .mapNotNull { it.toSupplierOffer("autoeuro", "offer_key", "code", "delivery_days", "amount", "rejects") }
    }
}
