/*
 * Checks SHA256withECDSA signatures over access-decision payloads against one EC public key, which
 * is given as Base64 SPKI and parsed once when the verifier is built.
 */
package ru.rallerel.windows.license

import ru.rallerel.core.license.AccessDecisionVerifier
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** Verifies ECDSA signatures of access decisions with the backend public key. */
class WindowsAccessDecisionVerifier(
    publicKeySpkiBase64: String = "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEeQVSy4iQ5M7vJU5atTZrHbW5S0leWzrsbJvh17pr02q7QorMSUs4jDOcH4OdGFgTBrCxq8ZxzSkuGanxIF3H5Q==",
) : AccessDecisionVerifier {
    /**
     * A malformed Base64 or key string throws here, so building the verifier fails rather than
     * each later check.
     */
    private val publicKey: PublicKey = KeyFactory.getInstance("EC").generatePublic(
        X509EncodedKeySpec(Base64.getDecoder().decode(publicKeySpkiBase64)),
    )

    /**
     * Any exception, such as bad Base64 or a badly encoded signature, yields false instead of
     * propagating.
     */
    override fun verify(payload: ByteArray, signatureBase64: String): Boolean = runCatching {
        val signature = Signature.getInstance("SHA256withECDSA")
        signature.initVerify(publicKey)
        signature.update(payload)
        signature.verify(Base64.getDecoder().decode(signatureBase64))
    }.getOrDefault(false)
}
