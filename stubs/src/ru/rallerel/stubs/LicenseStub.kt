// Stands in for: the program's licence server (rallerel.license.url) and the payment provider's page.
package ru.rallerel.stubs

import kotlinx.serialization.json.*
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * Refuses every licence call (403), so no licence is ever granted. Checkouts stay unpaid and open
 * this server's own /payment page; every status is {"paid":false} whatever the id, so a payment
 * left pending by an earlier run still shows unpaid.
 */
fun startLicenseStub() = loopbackServer().apply {
    val nextId = AtomicLong(Random.nextLong(1, 1_000_000_000))
    route("/api/v1/", "POST", prefix = true) { exchange ->
        exchange.jsonBody()
        exchange.fail(403, when (exchange.requestURI.path) {
            "/api/v1/access" -> "Лицензия для этого устройства не найдена."
            "/api/v1/purchases/confirm" -> "Оплата не подтверждена."
            else -> "Тестовый сервер отклоняет запрос."
        })
    }
    route("/api/v1/checkout/website", "POST") { exchange ->
        val email = exchange.jsonBody().field("email")?.trim().orEmpty()
        if (!Regex("\\S+@\\S+").matches(email)) return@route exchange.fail(422, "Укажите email для оплаты.")
        val id = nextId.getAndIncrement().toString()
        exchange.reply(200, buildJsonObject {
            put("transactionId", id)
            putJsonObject("form") {
                put("action", "http://127.0.0.1:${address.port}/payment")
                putJsonObject("fields") {
                    put("MerchantLogin", "test-shop")
                    put("OutSum", "1990.00")
                    put("InvId", id)
                    put("Description", "Test licence")
                    put("Email", email)
                }
            }
        })
    }
    route("/api/v1/payments/website/status", "POST") { exchange ->
        if (exchange.jsonBody().field("transactionId").isNullOrBlank()) return@route exchange.fail(404, "Платёж не найден.")
        exchange.reply(200, buildJsonObject { put("paid", false) })
    }
    route("/payment", null) { exchange ->
        val raw = if (exchange.requestMethod == "POST") exchange.requestBody.readBytes().decodeToString() else exchange.requestURI.rawQuery
        val html = { text: String -> text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") }
        exchange.reply(200, "<!doctype html><meta charset=utf-8><h1>Тестовая страница оплаты. Оплата не проведена.</h1><ul>" +
            formFields(raw).entries.joinToString("") { "<li>${html(it.key)}: ${html(it.value)}" } + "</ul>")
    }
    start()
}
