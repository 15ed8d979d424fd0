/*
 * Keeps a device's EC P-256 signing keypair and an optional bound device id in a single text
 * record, reached through read and write callbacks that by default use the credential store under
 * a fixed alias. Each public call takes the lock and reloads the record, so the first call
 * generates and saves a keypair and later calls reuse it. Signing and identity both use that
 * keypair, and identity stays null until bindDeviceId stores an id.
 */
package ru.rallerel.windows.license

import ru.rallerel.core.license.DeviceIdentity
import ru.rallerel.core.license.DeviceIdentityProvider
import ru.rallerel.core.license.DevicePlatform
import ru.rallerel.windows.credentials.WindowsCredentialStore
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * Keeps one ECDSA P-256 keypair in the Windows credential store.
 * The activated device id is stored alongside it in the same record.
 */
class WindowsDeviceIdentityProvider(
    private val readRecord: () -> String?,
    private val writeRecord: (String) -> Unit,
) : DeviceIdentityProvider {

    constructor(store: WindowsCredentialStore) : this(
        readRecord = { store.read(ALIAS) },
        writeRecord = { store.save(ALIAS, it) },
    )

    val platform: DevicePlatform = DevicePlatform.WINDOWS
    /**
     * Serializes load and save so that two first calls cannot each generate and save a different
     * keypair.
     */
    private val lock = Any()
    private val encoder = Base64.getEncoder()
    private val decoder = Base64.getDecoder()

    private data class Record(val keys: KeyPair, val deviceId: String?)

    private fun load(): Record {
        val stored = readRecord()
        if (stored == null) {
            val keys = KeyPairGenerator.getInstance("EC").apply {
                initialize(ECGenParameterSpec("secp256r1"))
            }.generateKeyPair()
            // Saved at once so the next load returns the same keys.
            return Record(keys, null).also(::save)
        }
        // Record format: v1|privateKeyPkcs8|publicKeySpki|deviceId
        val parts = stored.split('|')
        // A record with the wrong part count or tag throws IllegalArgumentException and is not
        // replaced with a new keypair.
        require(parts.size == 4 && parts[0] == "v1") { "Invalid device identity record" }
        val factory = KeyFactory.getInstance("EC")
        val privateKey = factory.generatePrivate(PKCS8EncodedKeySpec(decoder.decode(parts[1])))
        val publicKey = factory.generatePublic(X509EncodedKeySpec(decoder.decode(parts[2])))
        val keys = KeyPair(publicKey, privateKey)
        // An empty fourth part, which save writes for a null id, reads back as unbound.
        return Record(keys, parts[3].takeIf { it.isNotEmpty() })
    }

    private fun save(record: Record) = writeRecord(
        listOf(
            "v1",
            encoder.encodeToString(record.keys.private.encoded),
            encoder.encodeToString(record.keys.public.encoded),
            record.deviceId ?: "",
        ).joinToString("|")
    )

    suspend fun publicKeySpkiBase64(): String = synchronized(lock) {
        encoder.encodeToString(load().keys.public.encoded)
    }

    override suspend fun identity(): DeviceIdentity? = synchronized(lock) {
        val record = load()
        record.deviceId?.let { DeviceIdentity(it, platform, encoder.encodeToString(record.keys.public.encoded)) }
    }

    override suspend fun sign(payload: ByteArray): String = synchronized(lock) {
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initSign(load().keys.private)
        signature.update(payload)
        encoder.encodeToString(signature.sign())
    }

    suspend fun bindDeviceId(deviceId: String) {
        synchronized(lock) {
            // The id may not contain the pipe separator or line breaks. A '|' would split the
            // record into more than four parts and make load reject it.
            require(deviceId.isNotBlank() && deviceId.none { it == '|' || it == '\r' || it == '\n' })
            save(load().copy(deviceId = deviceId))
        }
    }

    private companion object {
        const val ALIAS = "license-device-v1"
    }
}
