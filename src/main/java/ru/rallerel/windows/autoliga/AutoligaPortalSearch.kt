/*
 * Searches a parts portal over HTTPS for offers matching an article and optional brand, and
 * returns the rows produced by AutoligaPortalParser. There are two ways to use it. In the first,
 * login posts JSON credentials and returns a Cookie header string, which the caller then passes to
 * search on the injected client. In the second, searchWithCredentials runs the whole flow (landing
 * page, login, search) in its own short-lived client that stores cookies. Failed preconditions
 * throw IllegalArgumentException through require, and unexpected HTTP statuses throw
 * IllegalStateException through error.
 */
package ru.rallerel.windows.autoliga

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.cookies.AcceptAllCookiesStorage
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.io.File

/**
 * portalOrigin may end with slashes; each method strips them before appending a path.
 */
class AutoligaPortalSearch(
    private val client: HttpClient,
    private val portalOrigin: String,
) {
    /**
     * Returns only the name=value pairs from Set-Cookie, joined with "; ". Cookie attributes such
     * as Path or Expires are dropped.
     */
    suspend fun login(login: String, password: String): String {
        require(portalOrigin.startsWith("https://", ignoreCase = true))
        require(login.isNotBlank() && password.isNotBlank())
        val url = portalOrigin.trimEnd('/') + "/api/v2/customer/login/"
        val response = client.post(url) {
            contentType(ContentType.Application.Json)
            setBody(
                buildJsonObject {
                    put("login", login)
                    put("password", password)
                }.toString()
            )
        }
        if (response.status.value !in 200..299) {
            error("Autoliga portal login HTTP ${response.status.value}")
        }
        // Keep only the "name=value" part of each Set-Cookie header, skipping entries without a name or value.
        val cookie = response.headers.getAll(HttpHeaders.SetCookie).orEmpty()
            .mapNotNull { raw ->
                raw.substringBefore(';').trim().takeIf { value ->
                    val index = value.indexOf('=')
                    // For example, "SID=abc; Path=/" keeps "SID=abc". "=abc" is dropped because
                    // index is 0, and "SID=" is dropped because '=' is the last character.
                    index > 0 && index < value.lastIndex
                }
            }
            .joinToString("; ")
        // A 2xx response that sets no usable cookie still counts as a failure.
        if (cookie.isBlank()) error("Autoliga portal login returned no session cookie; check authentication response scheme")
        return cookie
    }

    /**
     * Unlike search, brand may be blank here, and the session cookie never leaves the method.
     */
    suspend fun searchWithCredentials(
        article: String,
        brand: String,
        login: String,
        password: String,
    ): List<AutoligaPortalOffer> {
        require(portalOrigin.startsWith("https://", ignoreCase = true))
        require(article.isNotBlank())
        require(login.isNotBlank() && password.isNotBlank())
        val diagnosticStartedAt = System.nanoTime()
        // phase is reassigned before each step, so the catch block can report which step failed.
        var phase = "INITIAL"
        recordPhase(diagnosticStartedAt, "START $phase")
        // A separate client is used so that cookies from the landing page and login are stored and
        // sent with the search request automatically.
        val sessionClient = HttpClient(CIO) {
            engine { requestTimeout = 60_000 }
            install(HttpCookies) { storage = AcceptAllCookiesStorage() }
        }
        return try {
            val origin = portalOrigin.trimEnd('/')
            // Redirect statuses (3xx) are accepted here, but the login and search steps require a
            // 2xx status.
            val initial = sessionClient.get("$origin/")
            recordPhase(diagnosticStartedAt, "DONE $phase")
            if (initial.status.value !in 200..399) {
                error("Autoliga portal initial HTTP ${initial.status.value}")
            }
            phase = "LOGIN"
            recordPhase(diagnosticStartedAt, "START $phase")
            val auth = sessionClient.post("$origin/api/v2/customer/login/") {
                contentType(ContentType.Application.Json)
                setBody(
                    buildJsonObject {
                        put("login", login)
                        put("password", password)
                    }.toString(),
                )
            }
            recordPhase(diagnosticStartedAt, "DONE $phase")
            if (auth.status.value !in 200..299) {
                error("Autoliga portal login HTTP ${auth.status.value}")
            }
            phase = "SEARCH"
            recordPhase(diagnosticStartedAt, "START $phase")
            val response = sessionClient.get("$origin/api/v2/client/search/") {
                parameter("article", article.trim())
                // The brand parameter is omitted entirely when brand is blank.
                if (brand.isNotBlank()) parameter("brand", brand.trim())
                parameter("withAnalogs", "1")
            }
            recordPhase(diagnosticStartedAt, "DONE $phase HTTP ${response.status.value}")
            if (response.status.value !in 200..299) {
                error("Autoliga portal HTTP ${response.status.value}")
            }
            phase = "BODY"
            recordPhase(diagnosticStartedAt, "START $phase")
            val body = response.bodyAsText()
            recordPhase(diagnosticStartedAt, "DONE $phase")
            phase = "PARSE"
            val parsed = AutoligaPortalParser.parse(body)
            recordPhase(diagnosticStartedAt, "DONE $phase rows=${parsed.size}")
            parsed
        } catch (error: Exception) {
            recordPhase(diagnosticStartedAt, "FAIL $phase ${error.javaClass.simpleName}")
            throw error
        } finally {
            // Runs on both success and failure, so the per-call client is always released.
            sessionClient.close()
        }
    }

    /**
     * sessionCookie is expected in the format returned by login. Here brand is mandatory, and the
     * cookie is set as a raw header on the shared client.
     */
    suspend fun search(article: String, brand: String, sessionCookie: String): List<AutoligaPortalOffer> {
        require(portalOrigin.startsWith("https://", ignoreCase = true))
        require(article.isNotBlank() && brand.isNotBlank())
        require(sessionCookie.isNotBlank())
        val url = portalOrigin.trimEnd('/') + "/api/v2/client/search/"
        val response = client.get(url) {
            parameter("article", article.trim())
            parameter("brand", brand.trim())
            parameter("withAnalogs", "1")
            header(HttpHeaders.Cookie, sessionCookie)
        }
        if (response.status.value !in 200..299) error("Autoliga portal HTTP ${response.status.value}")
        return AutoligaPortalParser.parse(response.bodyAsText())
    }

    // Best-effort diagnostic trace; any failure to write is ignored.
    private fun recordPhase(startedAt: Long, event: String) {
        runCatching {
            // Integer division truncates, so 2,499,999 ns elapsed is recorded as 2 ms.
            val elapsedMs = (System.nanoTime() - startedAt) / 1_000_000
            File("Z:/RalleRel-Autoliga-Live-Diagnostic.txt").appendText("DIRECT STAGE: $event elapsedMs=$elapsedMs\n")
        }
    }
}
