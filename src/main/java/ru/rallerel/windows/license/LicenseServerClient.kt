/*
 * Builds, signs and sends every licence request, and sorts the server's reply into the three
 * LicenseApiResult cases. post first assembles a JSON body from the device's platform, public key
 * and bound id. It then lets the caller's builder add its own fields. It signs the exact
 * serialized text with the device key and sends that same text as the body, with the signature in
 * a header. The device provider is shared state: once an id is bound through it, every later body
 * carries that deviceId. WindowsLicenseManagement and WindowsDeveloperLicense both reach the
 * server only through this method.
 */
package ru.rallerel.windows.license

import io.ktor.client.HttpClient
import io.ktor.client.request.*
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.*
import ru.rallerel.core.json.jsonObjectBody
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.license.LicenseApiResult

/**
 * One place that talks to the licence server. Every request names this device by its public key
 * (and its id once bound) and is signed with the device key, so the server can tell that the
 * request came from the holder of that key.
 */
class LicenseServerClient(
    private val client: HttpClient,
    private val baseUrl: String,
    private val device: WindowsDeviceIdentityProvider,
) {
    /** 2xx is Success with the body, any other status is Rejected with the body's error, no answer is CheckFailed. */
    suspend fun post(path: String, fields: JsonObjectBuilder.() -> Unit = {}): LicenseApiResult<JsonObject> {
        val body = buildJsonObject {
            put("platform", device.platform.name)
            put("publicKeySpkiBase64", device.publicKeySpkiBase64())
            // deviceId goes out as a JSON null until an identity with an id has been bound.
            put("deviceId", device.identity()?.deviceId)
            fields()
        }.toString()
        // The signature covers these exact bytes, which is why the body is serialized once to a
        // string and sent unchanged rather than rebuilt by the HTTP client.
        val signature = device.sign(body.toByteArray())
        val response = try {
            client.post(baseUrl.trimEnd('/') + path) {
                contentType(ContentType.Application.Json)
                header(SIGNATURE_HEADER, signature)
                setBody(body)
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (unreachable: Exception) {
            // Any other failure to get a response becomes CheckFailed; a response with any status,
            // including an error status, is handled below instead.
            return LicenseApiResult.CheckFailed
        }
        // When no object can be read from the body, answer is null: a success then carries an
        // empty object and a refusal carries no error text.
        val answer = response.jsonObjectBody()
        return if (response.status.value in 200..299) {
            LicenseApiResult.Success(answer ?: JsonObject(emptyMap()))
        } else {
            LicenseApiResult.Rejected(response.status.value, answer?.stringOrNull("error"))
        }
    }

    private companion object {
        const val SIGNATURE_HEADER = "X-RalleRel-Signature"
    }
}
