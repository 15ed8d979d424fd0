// Stands in for: the program's feedback server (rallerel.feedback.url).
package ru.rallerel.stubs

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.atomic.AtomicLong

/** POST /api/v1/feedback: needs a subject and a message; answers 201 with a new id each time. */
fun startFeedbackStub() = loopbackServer().apply {
    val ids = AtomicLong()
    route("/api/v1/feedback", "POST") { exchange ->
        val body = exchange.jsonBody()
        if (body.field("subject").isNullOrBlank() || body.field("message").isNullOrBlank()) {
            return@route exchange.fail(422, "Укажите тему и текст обращения.")
        }
        exchange.reply(201, buildJsonObject { put("id", ids.incrementAndGet().toString()) })
    }
    start()
}
