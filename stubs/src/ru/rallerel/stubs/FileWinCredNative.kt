// Stands in for: the Windows Credential Manager (Advapi32 CredWriteW/CredReadW/CredDeleteW/CredFree).
package ru.rallerel.stubs

import com.sun.jna.*
import com.sun.jna.ptr.PointerByReference
import ru.rallerel.windows.credentials.Credential
import ru.rallerel.windows.credentials.WinCredNative
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps credentials in [file] (target name = Base64 of the blob) so saved logins survive restarts
 * on a host without the Credential Manager. Absence is reported through the JNA last error, as by
 * the real API, because that is how the store tells "none" from a failure.
 */
class FileWinCredNative(private val file: Path) : WinCredNative {
    /** Structures handed out by CredReadW, held until CredFree so their native memory stays valid. */
    private val handedOut = ConcurrentHashMap<Long, Credential>()

    private fun load() = Properties().apply { if (Files.exists(file)) Files.newInputStream(file).use { load(it) } }

    private fun save(entries: Properties) {
        file.toAbsolutePath().parent?.let { Files.createDirectories(it) }
        Files.newOutputStream(file).use { entries.store(it, null) }
    }

    private fun notFound(): Boolean {
        Native.setLastError(WinCredNative.ERROR_NOT_FOUND)
        return false
    }

    @Synchronized
    override fun CredWriteW(credential: Credential, flags: Int): Boolean {
        // Only the blob is stored, under the target name alone. The Credential Manager also keeps
        // the type, user name and other fields, and matches reads on both name and type. CredReadW
        // here matches on name only and sets just Type and the blob.
        val bytes = credential.CredentialBlob?.getByteArray(0, credential.CredentialBlobSize) ?: ByteArray(0)
        save(load().apply { setProperty(credential.TargetName!!.getWideString(0), Base64.getEncoder().encodeToString(bytes)) })
        return true
    }

    @Synchronized
    override fun CredReadW(targetName: WString, type: Int, flags: Int, credential: PointerByReference): Boolean {
        val bytes = Base64.getDecoder().decode(load().getProperty(targetName.toString()) ?: return notFound())
        val structure = Credential().apply {
            Type = type
            CredentialBlobSize = bytes.size
            CredentialBlob = if (bytes.isEmpty()) null else Memory(bytes.size.toLong()).apply { write(0, bytes, 0, bytes.size) }
            write()
        }
        handedOut[Pointer.nativeValue(structure.pointer)] = structure
        credential.value = structure.pointer
        return true
    }

    @Synchronized
    override fun CredDeleteW(targetName: WString, type: Int, flags: Int): Boolean {
        val entries = load()
        if (entries.remove(targetName.toString()) == null) return notFound()
        save(entries)
        return true
    }

    override fun CredFree(buffer: Pointer) {
        handedOut.remove(Pointer.nativeValue(buffer))
    }
}
