/*
 * Wraps each licence endpoint in one suspend call that sends its fields through
 * LicenseServerClient and, on success, reads the answer into a response type with map. Refusals
 * and failed checks come back unchanged. The purchase path runs checkoutWebsite, then
 * websitePaymentStatus until the payment is paid, then confirm, then activate. activate binds the
 * returned device id, so every later request carries it. checkAccess takes no plain success at
 * face value and requires a decision signed for this device.
 */
package ru.rallerel.windows.license

import kotlinx.serialization.json.*
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.license.*
import java.time.Instant
import java.util.Base64

/** The licence calls of the licence panel and the start: purchase, activation, recovery, access. */
class WindowsLicenseManagement(
    private val server: LicenseServerClient,
    private val device: WindowsDeviceIdentityProvider,
    private val verifier: AccessDecisionVerifier,
) {
    /**
     * Emails are trimmed before sending. The form's action and every form field are read as text;
     * a missing key throws from getValue rather than giving a Rejected.
     */
    suspend fun checkoutWebsite(email: String) =
        server.post("/api/v1/checkout/website") { put("email", email.trim()) }.map { body ->
            val form = body.getValue("form").jsonObject
            val fields = form.getValue("fields").jsonObject
            // Each form field keeps its own name as key, so fields {"a":"1","b":"2"} become the
            // map a to 1, b to 2.
            WebsiteCheckoutResponse(body.text("transactionId"), form.text("action"), fields.keys.associateWith { fields.text(it) })
        }

    suspend fun websitePaymentStatus(transactionId: String) =
        server.post("/api/v1/payments/website/status") { put("transactionId", transactionId) }
            .map { RobokassaPaymentStatusResponse(it.getValue("paid").jsonPrimitive.boolean) }

    suspend fun confirm(channel: PurchaseChannel, transactionId: String) =
        server.post("/api/v1/purchases/confirm") {
            put("channel", channel.name)
            put("transactionId", transactionId)
        }.map { PurchaseConfirmationResponse(it.text("purchaseId")) }

    /** The device id the server gives is bound at once, so later requests name this device. */
    suspend fun activate(purchaseId: String) =
        server.post("/api/v1/licenses/activate") { put("purchaseId", purchaseId) }
            .map { SupplierContactResponse(it.text("deviceId")).also { response -> device.bindDeviceId(response.deviceId) } }

    suspend fun requestEmailRecoveryCode(email: String) =
        server.post("/api/v1/recovery/email/code") { put("email", email.trim()) }

    suspend fun recoverByEmail(email: String, code: String, operation: EmailRecoveryOperation) =
        server.post("/api/v1/recovery/email") {
            put("email", email.trim())
            put("code", code.trim())
            put("operation", operation.name)
        }

    /**
     * A missing deviceId gives an empty string instead of throwing as text would.
     */
    suspend fun registerSupplier(supplierID: String) =
        server.post("/api/v1/suppliers/connect") { put("supplierId", supplierID) }
            .map { SupplierContactResponse(it.stringOrNull("deviceId").orEmpty()) }

    /**
     * Access is granted only by a decision that the backend signed for this device's key and that
     * has not expired; an unsigned, wrongly signed or foreign decision is a refusal.
     */
    suspend fun checkAccess(): LicenseApiResult<Instant> = server.post("/api/v1/access").let { answer ->
        if (answer !is LicenseApiResult.Success) return answer.map { Instant.MIN }
        // A non-success answer has already returned as it came; Instant.MIN only fills the type,
        // since map never calls it for Rejected or CheckFailed. A 2xx answer whose decision fails
        // verification is still reported as Rejected, with 200 as its status.
        val until = grantedUntil(answer.value) ?: return LicenseApiResult.Rejected(200, "Решение о доступе не подтверждено подписью сервера.")
        LicenseApiResult.Success(until)
    }

    private suspend fun grantedUntil(decision: JsonObject): Instant? {
        // A missing payloadBase64 throws from text and bad Base64 throws from the decoder; both
        // are caught and give null.
        val payload = runCatching { Base64.getDecoder().decode(decision.text("payloadBase64")) }.getOrNull() ?: return null
        // The signature is checked over the decoded bytes before any field is read, so no value
        // from an unverified payload is used.
        if (!verifier.verify(payload, decision.stringOrNull("signatureBase64") ?: return null)) return null
        // Payload lines: "rallerel-access-decision-v1", then key=value pairs.
        val lines = payload.decodeToString().lines()
        // Each line after the first splits at its first '='; a line without one maps to an empty
        // value, so "validUntil=90" gives validUntil to "90".
        val fields = lines.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
        // A missing or non-numeric validUntil gives null; the number is read as seconds since the
        // epoch.
        val validUntil = Instant.ofEpochSecond(fields["validUntil"]?.toLongOrNull() ?: return null)
        // Every condition must hold: the header line, this platform, this device's key, access
        // GRANTED and a time still ahead. The result is that time, for example now plus one day.
        return validUntil.takeIf {
            lines.first() == "rallerel-access-decision-v1" && fields["platform"] == device.platform.name &&
                fields["publicKeySpkiBase64"] == device.publicKeySpkiBase64() && fields["access"] == "GRANTED" && it.isAfter(Instant.now())
        }
    }

    /**
     * Reads a field's primitive content; a missing key or a non-primitive value throws.
     */
    private fun JsonObject.text(key: String) = getValue(key).jsonPrimitive.content
}
