/*
 * Holds a developer entitlement read from JSON and rebuilds the bytes its signature covers. parse
 * fills the fields, and payload joins a version tag and key=value lines with newlines in a fixed
 * order, encoded by the default toByteArray as UTF-8.
 */
package ru.rallerel.windows.license

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive

/** Developer entitlement fields together with their signature. */
data class DeveloperEntitlement(
    val email: String,
    val licenseType: String,
    val platform: String,
    val deviceId: String,
    val publicKeySpkiBase64: String,
    val perpetual: Boolean,
    val signatureBase64: String,
) {
    /** Canonical payload bytes covered by the signature. */
    fun payload(): ByteArray = listOf(
        "rallerel-developer-entitlement-v1",
        "email=$email",
        "licenseType=DEVELOPER",
        "platform=WINDOWS",
        "deviceId=$deviceId",
        "publicKeySpkiBase64=$publicKeySpkiBase64",
        "perpetual=true",
    ).joinToString("\n").toByteArray()

    companion object {
        // Every key is required, and a missing key makes getValue throw. perpetual must hold true
        // or false, or parsing fails.
        fun parse(value: JsonObject) = DeveloperEntitlement(
            email = value.getValue("email").jsonPrimitive.content,
            licenseType = value.getValue("licenseType").jsonPrimitive.content,
            platform = value.getValue("platform").jsonPrimitive.content,
            deviceId = value.getValue("deviceId").jsonPrimitive.content,
            publicKeySpkiBase64 = value.getValue("publicKeySpkiBase64").jsonPrimitive.content,
            perpetual = value.getValue("perpetual").jsonPrimitive.boolean,
            signatureBase64 = value.getValue("signatureBase64").jsonPrimitive.content,
        )
    }
}
