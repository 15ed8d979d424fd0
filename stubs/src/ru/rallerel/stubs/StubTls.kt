// Stands in for: the public certificate authorities that vouch for the real portal's HTTPS.
package ru.rallerel.stubs

import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * TLS for "localhost" from a keystore that keytool makes once in [workDir], and a truststore of
 * that certificate made the JVM default, so the program's own HTTPS client trusts the stub.
 */
@Synchronized
internal fun stubTls(workDir: Path): SSLContext {
    val password = "stub-pass"
    val keystore = workDir.resolve("keystore.p12")
    val truststore = workDir.resolve("truststore.p12")
    val load = { file: Path -> KeyStore.getInstance("PKCS12").apply { Files.newInputStream(file).use { load(it, password.toCharArray()) } } }
    val keytool = { args: List<String> ->
        val process = ProcessBuilder(listOf("${System.getProperty("java.home")}/bin/keytool") + args +
            listOf("-storetype", "PKCS12", "-storepass", password)).redirectErrorStream(true).start()
        val output = process.inputStream.readBytes().decodeToString()
        check(process.waitFor() == 0) { "keytool: $output" }
    }
    Files.createDirectories(workDir)
    if (Files.notExists(keystore)) {
        Files.deleteIfExists(truststore)
        keytool(listOf("-genkeypair", "-alias", "localhost", "-keyalg", "EC", "-groupname", "secp256r1", "-dname", "CN=localhost",
            "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-keystore", "$keystore"))
    }
    if (Files.notExists(truststore)) {
        val certificate = workDir.resolve("localhost.cer").toString()
        keytool(listOf("-exportcert", "-alias", "localhost", "-file", certificate, "-keystore", "$keystore"))
        keytool(listOf("-importcert", "-noprompt", "-alias", "localhost", "-file", certificate, "-keystore", "$truststore"))
    }
    // Setting javax.net.ssl.trustStore replaces the JVM's default trust store rather than adding
    // to it. A default-configured HTTPS client in this JVM then trusts this one certificate and no
    // longer trusts the public authorities.
    System.setProperty("javax.net.ssl.trustStore", truststore.toAbsolutePath().toString())
    System.setProperty("javax.net.ssl.trustStorePassword", password)
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
    val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(load(keystore), password.toCharArray()) }
    return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
}
