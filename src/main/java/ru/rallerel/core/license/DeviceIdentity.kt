package ru.rallerel.core.license

/** A device the licence server has bound, with the public key that signs its requests. */
data class DeviceIdentity(
    val deviceId: String,
    val platform: DevicePlatform,
    val publicKeySpkiBase64: String,
)
