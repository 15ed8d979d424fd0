package ru.rallerel.core.suppliers.autopiter

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.offers.SupplierOffer

/** Searches Autopiter's price API with the stored client id and password. */
class AutopiterClient(
    private val client: HttpClient,
    private val baseUrl: String,
    private val credentials: AutopiterCredentialSource,
) {
    suspend fun search(article: String): List<SupplierOffer> {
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
        val root = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            error(root?.stringOrNull("error") ?: "Autopiter HTTP ${response.status.value}")
        }
        val items = root?.get("items") as? JsonArray ?: error("Autopiter прислал ответ без items.")
        // Items without an id or a price cannot be ordered, so they are left out.
        return items.mapNotNull { item ->
            val offer = item as? JsonObject ?: return@mapNotNull null
            SupplierOffer(
                supplierID = "autopiter",
                offerID = offer.stringOrNull("id") ?: return@mapNotNull null,
                brand = offer.stringOrNull("brand").orEmpty(),
                article = offer.stringOrNull("article").orEmpty(),
                name = offer.stringOrNull("name").orEmpty(),
                price = offer.stringOrNull("price")?.toDoubleOrNull() ?: return@mapNotNull null,
                deliveryDays = offer.stringOrNull("deliveryDays")?.toIntOrNull(),
                quantity = offer.stringOrNull("quantity")?.toIntOrNull(),
                rejectPercent = offer.stringOrNull("rejectPercent")?.toDoubleOrNull(),
            )
        }
    }
}
