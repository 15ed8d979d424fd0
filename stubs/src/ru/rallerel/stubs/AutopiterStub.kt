// Stands in for: the Autopiter supplier API (api.autopiter.ru, POST /api/v1/price).
package ru.rallerel.stubs

import kotlinx.serialization.json.*
import java.nio.file.Path

/** POST /api/v1/price {userId, password, article}; items use the offers file's own field names. */
fun startAutopiterStub(offersFile: Path) = loopbackServer().apply {
    route("/api/v1/price", "POST") { exchange ->
        val root = readOffers(offersFile)
        val body = exchange.jsonBody()
        if (!root.accountMatches("autopiter", body, "userId", "password")) {
            return@route exchange.fail(401, "Неверный логин или пароль Autopiter.")
        }
        val items = supplierOffers(root, "autopiter", body.field("article")).map { JsonObject(it - "supplier") }
        exchange.reply(200, buildJsonObject { put("items", JsonArray(items)) })
    }
    start()
}
