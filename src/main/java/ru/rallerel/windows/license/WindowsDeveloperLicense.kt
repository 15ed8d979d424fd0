/*
 * Obtains and keeps the developer entitlement in two steps: requestCode asks the server to email a
 * code, then confirm sends that code. confirm checks the signed answer and only then saves the raw
 * JSON in the credential store under one alias. validEntitlement reads that saved text back and
 * runs the same valid check, so nothing stored is taken on trust. Server refusals and unreachable
 * servers become exceptions whose messages are meant for the user.
 */
package ru.rallerel.windows.license

import kotlinx.serialization.json.*
import ru.rallerel.core.license.AccessDecisionVerifier
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.credentials.WindowsCredentialStore

/**
 * The developer's perpetual entitlement. It is kept in the credential store only after the
 * backend's signature and every field have been checked, and checked again whenever it is read,
 * so an edited record never opens access.
 */
class WindowsDeveloperLicense(
    private val server: LicenseServerClient,
    private val device: WindowsDeviceIdentityProvider,
    private val verifier: AccessDecisionVerifier,
    private val store: WindowsCredentialStore,
) {
    /** The server sends the code by email to the developer who holds the right for this key. */
    suspend fun requestCode() {
        server.post("/api/v1/developer/code").orThrow()
    }

    suspend fun confirm(code: String): DeveloperEntitlement {
        // The code is trimmed, so spaces pasted around it don't change what is sent.
        val body = server.post("/api/v1/developer/confirm") { put("code", code.trim()) }.orThrow()
        // An answer that fails any check throws here before save, so an entitlement stored earlier
        // stays as it was.
        val entitlement = valid(body) ?: error("Сервер прислал право DEVELOPER, которое не прошло проверку.")
        store.save(ALIAS, body.toString())
        return entitlement
    }

    /** Null when nothing is stored or the stored record no longer passes every check. */
    suspend fun validEntitlement(): DeveloperEntitlement? =
        store.read(ALIAS)?.let { stored -> runCatching { Json.parseToJsonElement(stored).jsonObject }.getOrNull() }?.let { valid(it) }

    private suspend fun valid(value: JsonObject): DeveloperEntitlement? {
        // A body with missing fields or the wrong shape fails to parse and gives null rather than
        // an exception.
        val entitlement = runCatching { DeveloperEntitlement.parse(value) }.getOrNull() ?: return null
        return entitlement.takeIf {
            // The backend signature over the payload must hold. The entitlement must also be
            // DEVELOPER, for this platform, perpetual and issued for this device's own public key;
            // failing any one gives null.
            verifier.verify(it.payload(), it.signatureBase64) &&
                it.licenseType == "DEVELOPER" &&
                it.platform == device.platform.name &&
                it.perpetual &&
                it.publicKeySpkiBase64 == device.publicKeySpkiBase64()
        }
    }

    private fun LicenseApiResult<JsonObject>.orThrow(): JsonObject = when (this) {
        is LicenseApiResult.Success -> value
        is LicenseApiResult.Rejected -> error("Сервер отказал ($statusCode): ${error.orEmpty()}")
        LicenseApiResult.CheckFailed -> error("Не удалось связаться с сервером.")
    }

    private companion object {
        const val ALIAS = "license-developer-entitlement-v1"
    }
}
