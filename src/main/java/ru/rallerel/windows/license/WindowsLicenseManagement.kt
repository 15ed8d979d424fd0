package ru.rallerel.windows.license

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import ru.rallerel.core.json.stringOrNull
import ru.rallerel.core.license.AccessDecisionVerifier
import ru.rallerel.core.license.EmailRecoveryOperation
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.core.license.PurchaseChannel
import ru.rallerel.core.license.PurchaseConfirmationResponse
import ru.rallerel.core.license.RobokassaPaymentStatusResponse
import ru.rallerel.core.license.SupplierContactResponse
import ru.rallerel.core.license.WebsiteCheckoutResponse
import java.time.Instant
import java.util.Base64

/** The licence calls of the licence panel and the start: purchase, activation, recovery, access. */
class WindowsLicenseManagement(
    private val server: LicenseServerClient,
    private val device: WindowsDeviceIdentityProvider,
    private val verifier: AccessDecisionVerifier,
) {
    suspend fun checkoutWebsite(email: String): LicenseApiResult<WebsiteCheckoutResponse> =
        server.post("/api/v1/checkout/website") { put("email", email.trim()) }.map { body ->
            val form = body.getValue("form").jsonObject
            val fields = form["fields"] as? JsonObject ?: JsonObject(emptyMap())
            WebsiteCheckoutResponse(
                transactionId = body.stringOrNull("transactionId").orEmpty(),
                formAction = form.stringOrNull("action") ?: error("Сервер не прислал адрес формы оплаты."),
                formFields = fields.keys.associateWith { fields.stringOrNull(it).orEmpty() },
            )
        }

    suspend fun websitePaymentStatus(transactionId: String): LicenseApiResult<RobokassaPaymentStatusResponse> =
        server.post("/api/v1/payments/website/status") { put("transactionId", transactionId) }
            .map { RobokassaPaymentStatusResponse(paid = it.stringOrNull("paid") == "true") }

    suspend fun confirm(channel: PurchaseChannel, transactionId: String): LicenseApiResult<PurchaseConfirmationResponse> =
        server.post("/api/v1/purchases/confirm") {
            put("channel", channel.name)
            put("transactionId", transactionId)
        }.map { PurchaseConfirmationResponse(it.stringOrNull("purchaseId") ?: error("Сервер не прислал номер покупки.")) }

    /** The device id the server gives is bound at once, so later requests name this device. */
    suspend fun activate(purchaseId: String): LicenseApiResult<SupplierContactResponse> =
        server.post("/api/v1/licenses/activate") { put("purchaseId", purchaseId) }.map { body ->
            SupplierContactResponse(body.stringOrNull("deviceId") ?: error("Сервер не прислал идентификатор устройства."))
                .also { device.bindDeviceId(it.deviceId) }
        }

    suspend fun requestEmailRecoveryCode(email: String): LicenseApiResult<Unit> =
        server.post("/api/v1/recovery/email/code") { put("email", email.trim()) }.map { }

    suspend fun recoverByEmail(email: String, code: String, operation: EmailRecoveryOperation): LicenseApiResult<Unit> =
        server.post("/api/v1/recovery/email") {
            put("email", email.trim())
            put("code", code.trim())
            put("operation", operation.name)
        }.map { }

    suspend fun registerSupplier(supplierID: String): LicenseApiResult<SupplierContactResponse> =
        server.post("/api/v1/suppliers/connect") { put("supplierId", supplierID) }
            .map { SupplierContactResponse(it.stringOrNull("deviceId").orEmpty()) }

    /**
     * Access is granted only by a decision that the backend signed for this device's key and that
     * has not expired; an unsigned, wrongly signed or foreign decision is a refusal.
     */
    suspend fun checkAccess(): LicenseApiResult<Instant> =
        when (val answer = server.post("/api/v1/access")) {
            is LicenseApiResult.Success -> grantedUntil(answer.value)
                ?.let { LicenseApiResult.Success(it) }
                ?: LicenseApiResult.Rejected(200, "Решение о доступе не подтверждено подписью сервера.")
            is LicenseApiResult.Rejected -> LicenseApiResult.Rejected(answer.statusCode, answer.error)
            LicenseApiResult.CheckFailed -> LicenseApiResult.CheckFailed
        }

    private suspend fun grantedUntil(decision: JsonObject): Instant? {
        val payload = decision.stringOrNull("payloadBase64")
            ?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() } ?: return null
        val signature = decision.stringOrNull("signatureBase64") ?: return null
        if (!verifier.verify(payload, signature)) return null
        // Payload lines: "rallerel-access-decision-v1", then key=value pairs.
        val lines = payload.decodeToString().lines()
        val fields = lines.drop(1).associate { it.substringBefore('=') to it.substringAfter('=', "") }
        val validUntil = fields["validUntil"]?.toLongOrNull()?.let(Instant::ofEpochSecond) ?: return null
        return validUntil.takeIf {
            lines.first() == "rallerel-access-decision-v1" &&
                fields["platform"] == device.platform.name &&
                fields["publicKeySpkiBase64"] == device.publicKeySpkiBase64() &&
                fields["access"] == "GRANTED" &&
                it.isAfter(Instant.now())
        }
    }
}
