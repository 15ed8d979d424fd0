/*
 * Reads, saves and deletes UTF-8 secrets as generic Windows credentials keyed by SERVICE plus
 * account. read copies the blob out of the buffer CredReadW returns and frees it in finally; save
 * builds a Credential over JNA-allocated memory for CredWriteW. Missing entries read as null and
 * delete quietly; other failures throw WindowsCredentialException with the Windows error code.
 */
package ru.rallerel.windows.credentials

import com.sun.jna.Memory
import com.sun.jna.Native
import com.sun.jna.WString
import com.sun.jna.ptr.PointerByReference

class WindowsCredentialStore(
    private val native: WinCredNative = WinCredNative.INSTANCE,
) {
    fun read(account: String): String? {
        val credentialPointer = PointerByReference()
        val succeeded = native.CredReadW(targetName(account).wide(), WinCredNative.CRED_TYPE_GENERIC, 0, credentialPointer)
        if (!succeeded) {
            // Read straight after the failed call, before another native call can replace the last
            // error.
            val error = Native.getLastError()
            if (error == WinCredNative.ERROR_NOT_FOUND) {
                return null
            }
            throw WindowsCredentialException("CredReadW", error)
        }

        val pointer = credentialPointer.value
            ?: throw WindowsCredentialException("CredReadW", 0, "returned a null credential pointer")

        return try {
            val credential = Credential(pointer)
            val blob = credential.CredentialBlob
            val size = credential.CredentialBlobSize
            // save stores an empty string with no blob and size 0, so it reads back as "" rather
            // than null.
            if (blob == null || size == 0) {
                ""
            } else {
                String(blob.getByteArray(0, size), Charsets.UTF_8)
            }
        } finally {
            // Runs whether or not decoding succeeds, so the native buffer is always released.
            native.CredFree(pointer)
        }
    }

    fun save(account: String, value: String) {
        val targetMemory = wideStringMemory(targetName(account))
        val secretBytes = value.toByteArray(Charsets.UTF_8)
        val blobMemory = if (secretBytes.isEmpty()) {
            null
        } else {
            // An empty secret gets no buffer, since a zero-size Memory cannot be allocated; "abc"
            // allocates 3 bytes.
            Memory(secretBytes.size.toLong()).also { it.write(0, secretBytes, 0, secretBytes.size) }
        }
        val credential = Credential().apply {
            Type = WinCredNative.CRED_TYPE_GENERIC
            TargetName = targetMemory
            CredentialBlobSize = secretBytes.size
            CredentialBlob = blobMemory
            Persist = WinCredNative.CRED_PERSIST_LOCAL_MACHINE
            UserName = null
            write()
        }

        val succeeded = native.CredWriteW(credential, 0)
        if (!succeeded) throw WindowsCredentialException("CredWriteW", Native.getLastError())
    }

    fun delete(account: String) {
        val succeeded = native.CredDeleteW(targetName(account).wide(), WinCredNative.CRED_TYPE_GENERIC, 0)
        if (!succeeded) {
            val error = Native.getLastError()
            // Deleting an absent entry is not an error, so delete can be repeated.
            if (error != WinCredNative.ERROR_NOT_FOUND) {
                throw WindowsCredentialException("CredDeleteW", error)
            }
        }
    }

    /**
     * Example: "ru.rallerel.RalleRel:autopiter-password". Every entry shares the SERVICE
     * prefix.
     */
    private fun targetName(account: String): String = "$SERVICE:$account"

    private fun wideStringMemory(value: String): Memory {
        // Length plus one terminating NUL, times WCHAR_SIZE; a 4-character name with 2-byte wide
        // chars gets 10 bytes.
        return Memory(((value.length + 1) * Native.WCHAR_SIZE).toLong()).also {
            it.setWideString(0, value)
        }
    }

    private fun String.wide(): WString = WString(this)

    companion object {
        const val SERVICE = "ru.rallerel.RalleRel"
        const val AUTOEURO_API_KEY = "autoeuro-api-key"
        const val AUTOPITER_USER_ID = "autopiter-user-id"
        const val AUTOPITER_PASSWORD = "autopiter-password"
        const val TRADESOFT_USER = "tradesoft-user"
        const val TRADESOFT_PASSWORD = "tradesoft-password"
        const val AUTOLIGA_LOGIN = "autoliga-login"
        const val AUTOLIGA_PASSWORD = "autoliga-password"
    }
}
