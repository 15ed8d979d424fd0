/*
 * Drives the licence code against answeringServer with the test's own EC key pair as the backend,
 * so it can sign access decisions and entitlements the verifier accepts. A second, stranger key
 * pair makes signatures and keys that must be refused. The device identity record lives in a plain
 * variable, and one LicenseServerClient is shared by the tests. Each test sets the answer for a
 * path before the call that reads it.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.runBlocking
import ru.rallerel.StubBench
import ru.rallerel.answeringServer
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.stubs.FileWinCredNative
import ru.rallerel.windows.credentials.WindowsCredentialStore
import ru.rallerel.windows.license.*
import java.nio.file.Files
import java.security.*
import java.time.Instant
import java.util.Base64
import kotlin.test.*

/** The paid and granted branches, driven by the test's own server answers and its own backend key. */
class LicenseGrantTest {
    // A 256-bit EC pair; each property calls this anew, so backend and stranger never share a key.
    private fun keyPair() = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
    private val backend = keyPair()
    private val stranger = keyPair()
    private val base64 = Base64.getEncoder()
    // Uses SHA256withECDSA, by default with the backend's private key, whose public half the
    // verifier below is built from.
    private fun sign(payload: ByteArray, key: PrivateKey = backend.private): String =
        base64.encodeToString(Signature.getInstance("SHA256withECDSA").run { initSign(key); update(payload); sign() })
    private val answers = mutableMapOf<String, Pair<Int, String>>()
    private val url = "http://127.0.0.1:${answeringServer(answers).address.port}"
    private var record: String? = null
    // The identity is read from and written to record, so an id bound by one call is seen by the
    // next.
    private val device = WindowsDeviceIdentityProvider({ record }, { record = it })
    private val verifier = WindowsAccessDecisionVerifier(base64.encodeToString(backend.public.encoded))
    private val server = LicenseServerClient(HttpClient(CIO), url, device)

    @Test
    fun `only a decision signed by the backend for this device and still valid grants access`(): Unit = runBlocking {
        val management = WindowsLicenseManagement(server, device, verifier)
        val ownKey = device.publicKeySpkiBase64()
        val tomorrow = Instant.now().epochSecond + 86_400
        // Builds a decision in the header-plus-key=value layout that checkAccess parses, signs it
        // and serves it as the access answer. Changing one argument breaks one condition.
        suspend fun decide(validUntil: Long, key: PrivateKey = backend.private, publicKey: String = ownKey): LicenseApiResult<*> {
            val payload = "rallerel-access-decision-v1\nplatform=WINDOWS\npublicKeySpkiBase64=$publicKey\naccess=GRANTED\nvalidUntil=$validUntil".toByteArray()
            answers["/api/v1/access"] = 200 to """{"payloadBase64":"${base64.encodeToString(payload)}","signatureBase64":"${sign(payload, key)}"}"""
            return management.checkAccess()
        }
        // Only the first case meets every condition; the next three break, in turn, the signer,
        // the expiry (one second ago) and the device key.
        assertEquals(LicenseApiResult.Success(Instant.ofEpochSecond(tomorrow)), decide(tomorrow))
        assertIs<LicenseApiResult.Rejected>(decide(tomorrow, key = stranger.private))
        assertIs<LicenseApiResult.Rejected>(decide(Instant.now().epochSecond - 1))
        assertIs<LicenseApiResult.Rejected>(decide(tomorrow, publicKey = base64.encodeToString(stranger.public.encoded)))
    }

    @Test
    fun `a paid website purchase is confirmed, activated, bound and no longer pending`(): Unit = StubBench().use { bench ->
        System.setProperty("rallerel.license.url", url)
        val app = bench.start()
        // A stored pending transaction marks the payment as awaited, and the successful poll below
        // must remove it.
        app.credentialStore.save("license-pending-robokassa-v1", "42")
        val status = mutableStateOf("")
        answers["/api/v1/payments/website/status"] = 200 to """{"paid":false}"""
        assertEquals(false, runBlocking { pollWebsitePayment(app, "42", status) })
        assertEquals("Оплата № 42 ещё не поступила.", status.value)
        answers["/api/v1/payments/website/status"] = 200 to """{"paid":true}"""
        answers["/api/v1/purchases/confirm"] = 200 to """{"purchaseId":"p-1"}"""
        answers["/api/v1/licenses/activate"] = 200 to """{"deviceId":"device-7"}"""
        // A paid status leads through confirm and activate; the answered device id is then bound
        // into the device record, which ends with |device-7.
        assertTrue(runBlocking { pollWebsitePayment(app, "42", status) })
        assertNull(app.credentialStore.read("license-pending-robokassa-v1"))
        assertTrue(app.credentialStore.read("license-device-v1")!!.endsWith("|device-7"))
    }

    @Test
    fun `a developer entitlement is kept only when signed for this device's key as DEVELOPER`(): Unit = runBlocking {
        // A separate temp credential file keeps this test's entitlement apart from every other
        // store.
        val store = WindowsCredentialStore(FileWinCredNative(Files.createTempDirectory("dev").resolve("credentials")))
        val license = WindowsDeveloperLicense(server, device, verifier, store)
        suspend fun confirm(licenseType: String, key: PrivateKey = backend.private): DeveloperEntitlement {
            // Built with an empty signature only to compute payload(), which is then signed and
            // sent in the JSON body.
            val fields = DeveloperEntitlement("dev@mail.example", licenseType, "WINDOWS", "d", device.publicKeySpkiBase64(), true, "")
            answers["/api/v1/developer/confirm"] = 200 to """{"email":"${fields.email}","licenseType":"$licenseType","platform":"WINDOWS",
                "deviceId":"d","publicKeySpkiBase64":"${fields.publicKeySpkiBase64}","perpetual":true,"signatureBase64":"${sign(fields.payload(), key)}"}"""
            return license.confirm("123456")
        }
        // A stranger's signature and a USER type each throw from confirm and neither is saved, so
        // validEntitlement stays null until a proper confirm.
        assertFailsWith<IllegalStateException> { confirm("DEVELOPER", stranger.private) }
        assertFailsWith<IllegalStateException> { confirm("USER") }
        assertNull(license.validEntitlement())
        confirm("DEVELOPER")
        assertNotNull(license.validEntitlement())
    }
}
