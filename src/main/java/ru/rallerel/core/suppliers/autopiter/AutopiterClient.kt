/*
 * Posts the stored id and password with the trimmed article as one JSON body, then maps the items
 * array of a 2xx reply to offers tagged autopiter, dropping rows without an id or price.
 */
package ru.rallerel.core.suppliers.autopiter

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.*
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.core.offers.toSupplierOffer

/** Searches Autopiter's price API with the stored client id and password. */
class AutopiterClient(
    private val client: HttpClient,
    private val baseUrl: String,
    private val credentials: AutopiterCredentialSource,
) {
    suspend fun search(article: String): List<SupplierOffer> {
        // Without credentials the search throws before any request is sent.
        val pair = credentials.credentials() ?: error("Логин и пароль Autopiter не заданы.")
        val response = client.post("${baseUrl.trimEnd('/')}/api/v1/price") {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("userId", pair.userId)
                    put("password", pair.password)
                    put("article", article.trim())
                }.toString(),
            )
        }
        // Parsed before the status check so that an error reply can supply its error text.
        val root = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            error(root?.stringOrNull("error") ?: "Autopiter HTTP ${response.status.value}")
        }
        // Here the row keys are id, article, deliveryDays, quantity and rejectPercent; a missing
        // array throws, and an empty one gives no offers.
        return (root?.get("items") as? JsonArray ?: error("Ответ без items."))
            .mapNotNull { it.toSupplierOffer("autopiter", "id", "article", "deliveryDays", "quantity", "rejectPercent") }
    }
}
