// Stands in for: launching the program on its Windows desktop; here against local stub servers.
package ru.rallerel.stubs

import ru.rallerel.desktop.openRalleRelWindow
import ru.rallerel.windows.WindowsApplication
import ru.rallerel.windows.credentials.WindowsCredentialStore
import java.nio.file.Files
import java.nio.file.Path
import kotlin.system.exitProcess

/**
 * Opens the real window with every remote host stubbed and credentials in a file, so the whole
 * program can be tried anywhere. Software rendering by default, as a virtual display has no GPU;
 * exits on close, since exec:java would otherwise wait on lingering UI threads.
 */
fun main() {
    System.getProperty("skiko.renderApi") ?: System.setProperty("skiko.renderApi", "SOFTWARE")
    val workDir = Files.createDirectories(Path.of(System.getProperty("user.home"), ".rallerel-stubs"))
    val servers = startStubServers(Path.of("stubs/offers.json"), workDir)
    try {
        val store = WindowsCredentialStore(FileWinCredNative(workDir.resolve("credentials.properties")))
        openRalleRelWindow(WindowsApplication(credentialStore = store))
    } finally {
        servers.stop()
    }
    exitProcess(0)
}
