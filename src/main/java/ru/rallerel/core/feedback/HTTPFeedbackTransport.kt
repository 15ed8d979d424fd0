/*
 * Turns a FeedbackDraft into one JSON POST and the reply into a FeedbackReceipt or an exception.
 * Every draft field is sent whatever the category, and the body is parsed once to serve both the
 * error text and the id.
 */
package ru.rallerel.core.feedback

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull

/** Posts feedback to the feedback server; a refusal throws with the server's own words. */
class HTTPFeedbackTransport(
    private val client: HttpClient,
    private val baseUrl: String,
) {
    suspend fun submit(draft: FeedbackDraft): FeedbackReceipt {
        // trimEnd keeps a base URL that ends in a slash from doubling the slash before the path.
        val response = client.post("${baseUrl.trimEnd('/')}/api/v1/feedback") {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("category", draft.category.name)
                    put("subject", draft.subject)
                    put("message", draft.message)
                    put("contact", draft.contact)
                    put("supplierName", draft.supplierName)
                    put("supplierWebsite", draft.supplierWebsite)
                    put("supplierRegion", draft.supplierRegion)
                    put("supplierHasAccount", draft.supplierHasAccount)
                    put("supplierIntegrationInfo", draft.supplierIntegrationInfo)
                    put("supplierDocumentationURL", draft.supplierDocumentationURL)
                    put("supplierIntegrationContact", draft.supplierIntegrationContact)
                }.toString(),
            )
        }
        // Parsed before the status check so that a refusal can quote its error field; a body that
        // is not a JSON object gives null.
        val body = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            error(body?.stringOrNull("error") ?: "Сервер обратной связи ответил HTTP ${response.status.value}.")
        }
        // A 2xx answer without a readable id also throws.
        return FeedbackReceipt(body?.stringOrNull("id") ?: error("Сервер обратной связи не прислал номер обращения."))
    }
}
