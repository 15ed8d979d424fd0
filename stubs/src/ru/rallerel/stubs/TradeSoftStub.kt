// Stands in for: the TradeSoft service API (service.tradesoft.ru/3.0/, provider checkAuth).
package ru.rallerel.stubs

import kotlinx.serialization.json.*
import java.nio.file.Path

/**
 * POST /3.0/ checkAuth: the TradeSoft pair and each Autoliga pair are checked separately, so the
 * program can tell a wrong TradeSoft login (401) from a wrong Autoliga one (isAuth false).
 */
fun startTradeSoftStub(offersFile: Path) = loopbackServer().apply {
    route("/3.0/", "POST") { exchange ->
        val root = readOffers(offersFile)
        val body = exchange.jsonBody()
        if (body.field("service") != "provider" || body.field("action") != "checkAuth") return@route exchange.fail(400, "Неизвестная операция.")
        if (!root.accountMatches("tradesoft", body, "user", "password")) {
            return@route exchange.fail(401, "Неверный пользователь или пароль TradeSoft.")
        }
        val results = (body["container"] as? JsonArray).orEmpty().map { entry ->
            val ok = entry.field("provider") == "autoliga" && root.accountMatches("autoliga", entry, "login", "password")
            buildJsonObject {
                put("provider", entry.field("provider"))
                put("isAuth", ok)
                put("error", if (ok) null else "Неверный логин или пароль поставщика.")
            }
        }
        exchange.reply(200, buildJsonObject { put("container", JsonArray(results)) })
    }
    start()
}
