/*
 * Binds the Advapi32 credential functions by name for JNA and holds the constants the store passes
 * to them; the library loads on first use of INSTANCE.
 */
package ru.rallerel.windows.credentials

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import com.sun.jna.WString
import com.sun.jna.ptr.PointerByReference

interface WinCredNative : Library {
    fun CredWriteW(credential: Credential, flags: Int): Boolean

    fun CredReadW(
        targetName: WString,
        type: Int,
        flags: Int,
        credential: PointerByReference,
    ): Boolean

    fun CredDeleteW(targetName: WString, type: Int, flags: Int): Boolean

    /**
     * Releases the buffer CredReadW allocated; the store calls it once it has copied the blob out.
     */
    fun CredFree(buffer: Pointer)

    companion object {
        const val CRED_TYPE_GENERIC = 1
        const val CRED_PERSIST_LOCAL_MACHINE = 2
        // The Windows error code the store treats as "no such entry".
        const val ERROR_NOT_FOUND = 1168

        val INSTANCE: WinCredNative by lazy {
            Native.load("Advapi32", WinCredNative::class.java)
        }
    }
}
