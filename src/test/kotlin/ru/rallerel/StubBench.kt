/*
 * Gives each test its own program: a temp directory with a fresh copy of the offers file, stub
 * supplier and licence servers serving from that copy, and a uniquely named preferences node.
 * start builds a new WindowsApplication over the same credential file and preferences, so calling
 * it again models a restart; app is the first such start. close stops the servers and deletes the
 * preferences node.
 */
package ru.rallerel

import ru.rallerel.stubs.*
import ru.rallerel.windows.WindowsApplication
import ru.rallerel.windows.credentials.WindowsCredentialStore
import ru.rallerel.windows.persistence.WindowsPersistenceStore
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import java.util.prefs.Preferences

/**
 * The program as its start joins it, against the stub servers, with its own copy of the offers
 * file, credential file and preferences node, so tests can change them without touching others.
 */
class StubBench : AutoCloseable {
    val dir: Path = Files.createTempDirectory("rallerel-test")
    /**
     * Tests edit this copy rather than the shared stubs file, so what the stubs serve changes for
     * this bench only.
     */
    val offersFile: Path = Files.copy(Path.of("stubs/offers.json"), dir.resolve("offers.json"))
    private val servers: StubServers = startStubServers(offersFile, Path.of("target/stub-tls").also { Files.createDirectories(it) })
    private val preferences = Preferences.userRoot().node("/ru/rallerel/test-${UUID.randomUUID()}")

    /** A fresh start of the program on the same stored credentials and preferences. */
    fun start() = WindowsApplication(
        WindowsCredentialStore(FileWinCredNative(dir.resolve("credentials.properties"))),
        WindowsPersistenceStore(preferences),
    )

    val app = start()

    fun saveDemoAccounts() {
        mapOf(
            "autoeuro-api-key" to "demo-autoeuro-key", "autopiter-user-id" to "demo", "autopiter-password" to "demo-pass",
            "tradesoft-user" to "demo", "tradesoft-password" to "demo-pass", "autoliga-login" to "demo", "autoliga-password" to "demo-pass",
        ).forEach(app.credentialStore::save)
    }

    override fun close() {
        servers.stop()
        preferences.removeNode()
    }
}
