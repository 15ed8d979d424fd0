// Stands in for: the Autoliga customer web portal (autoliga.ru), HTTPS with a cookie session.
package ru.rallerel.stubs

import kotlinx.serialization.json.*
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLContext

/**
 * Only a search carrying a `sid` this server issued at login is answered, as on the portal.
 * Rows are grouped by brand, with numbers as strings like the portal sends them.
 */
fun startAutoligaPortalStub(offersFile: Path, tls: SSLContext) = loopbackServer(tls).apply {
    val sessions = ConcurrentHashMap.newKeySet<String>()
    route("/", "GET") { it.reply(200, "<!doctype html><title>Autoliga</title><p>Test portal.") }
    route("/api/v2/customer/login/", "POST") { exchange ->
        if (!readOffers(offersFile).accountMatches("autoliga", exchange.jsonBody(), "login", "password")) {
            return@route exchange.fail(401, "Неверный логин или пароль.")
        }
        val sid = UUID.randomUUID().toString()
        sessions += sid
        exchange.responseHeaders.add("Set-Cookie", "sid=$sid; Path=/")
        exchange.reply(200, JsonObject(emptyMap()))
    }
    route("/api/v2/client/search/", "GET") { exchange ->
        val cookies = exchange.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
        if (cookies.none { it.startsWith("sid=") && it.substring(4) in sessions }) return@route exchange.fail(401, "Требуется вход.")
        val query = formFields(exchange.requestURI.rawQuery)
        val rows = supplierOffers(readOffers(offersFile), "autoliga", query["article"], query["brand"])
            .groupBy { it.field("brand").orEmpty() }
            .mapValues { (_, offers) ->
                JsonArray(offers.map { offer ->
                    JsonObject(offer.renamed("id" to "id", "hash" to "id", "article" to "article", "brand" to "brand", "price" to "price",
                        "name" to "name", "term" to "deliveryDays", "amountNum" to "quantity")
                        .mapValues { JsonPrimitive(it.value.jsonPrimitive.contentOrNull) } +
                        mapOf("providerName" to JsonPrimitive("Autoliga"), "minimumQuantity" to JsonPrimitive("1")))
                })
            }
        exchange.reply(200, buildJsonObject { put("data", buildJsonObject { put("rows", JsonObject(rows)) }) })
    }
    start()
}
