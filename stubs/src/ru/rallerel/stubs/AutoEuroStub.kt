// Stands in for: the AutoEuro supplier API (api.autoeuro.ru, JSON v2 search_items).
package ru.rallerel.stubs

import kotlinx.serialization.json.*
import java.nio.file.Path

/** GET /api/v2/json/search_items/<apiKey>?code=<article>; a key other than the file's gets the API's 401. */
fun startAutoEuroStub(offersFile: Path) = loopbackServer().apply {
    route("/api/v2/json/search_items/", "GET", prefix = true) { exchange ->
        val root = readOffers(offersFile)
        val key = exchange.requestURI.path.substringAfter("/search_items/")
        if (key.isEmpty() || key != root.field("accounts", "autoeuro", "apiKey")) {
            return@route exchange.reply(401, buildJsonObject { put("ERROR", "Неверный ключ API.") })
        }
        val rows = supplierOffers(root, "autoeuro", formFields(exchange.requestURI.rawQuery)["code"]).map {
            it.renamed("offer_key" to "id", "brand" to "brand", "code" to "article", "name" to "name", "price" to "price",
                "amount" to "quantity", "delivery_days" to "deliveryDays", "rejects" to "rejectPercent")
        }
        exchange.reply(200, buildJsonObject { put("DATA", JsonArray(rows)) })
    }
    start()
}
