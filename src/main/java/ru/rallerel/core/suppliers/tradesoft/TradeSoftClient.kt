/*
 * Sends one checkAuth request that carries TradeSoft's own account at the top level and the
 * Autoliga account in a container entry, then reads the autoliga entry of the reply. Missing
 * credentials, HTTP refusals and failed sign-ins all come back as messages, not exceptions.
 */
package ru.rallerel.core.suppliers.tradesoft

import io.ktor.client.HttpClient
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.*
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull

/** Asks TradeSoft whether it can sign in to Autoliga with the stored partner account. */
class TradeSoftClient(
    private val client: HttpClient,
    private val serviceUrl: String,
    private val credentials: TradeSoftCredentialSource,
) {
    suspend fun checkAutoligaConnection(): AutoligaConnectionCheck {
        // Missing credentials return a prompt without sending any request.
        val account = credentials.credentials()
            ?: return AutoligaConnectionCheck("Укажите пользователя и пароль TradeSoft, логин и пароль Autoliga.")
        val response = client.post(serviceUrl) {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("service", "provider")
                    put("action", "checkAuth")
                    put("user", account.username)
                    put("password", account.password)
                    putJsonArray("container") {
                        add(
                            buildJsonObject {
                                put("provider", "autoliga")
                                put("login", account.partnerLogin)
                                put("password", account.partnerPassword)
                            },
                        )
                    }
                }.toString(),
            )
        }
        val root = response.jsonObjectBody()
        if (response.status.value !in 200..299) {
            return AutoligaConnectionCheck("TradeSoft: ${root?.stringOrNull("error") ?: "HTTP ${response.status.value}"}")
        }
        // Entries that are not objects are skipped; no container or no autoliga entry leaves this
        // null, which reads as not signed in.
        val autoliga = (root?.get("container") as? JsonArray)
            ?.mapNotNull { it as? JsonObject }
            ?.find { it.stringOrNull("provider") == "autoliga" }
        // isAuth is compared as text, so both the JSON boolean true and the string true pass.
        return if (autoliga?.stringOrNull("isAuth") == "true") {
            AutoligaConnectionCheck("Autoliga подключена через TradeSoft.")
        } else {
            // The entry's own error is shown when present; otherwise a generic not-signed-in text
            // is used.
            AutoligaConnectionCheck("Autoliga: ${autoliga?.stringOrNull("error") ?: "вход не выполнен."}")
        }
    }
}
