/*
 * Both calls suspend; identity is null when nothing is bound, and sign returns its result as text.
 */
package ru.rallerel.core.license

/** Holds the device's key pair: gives the bound identity and signs request payloads. */
interface DeviceIdentityProvider {
    suspend fun identity(): DeviceIdentity?

    suspend fun sign(payload: ByteArray): String
}
