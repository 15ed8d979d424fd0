/*
 * Mirrors the native CREDENTIALW record as a JNA structure, so the store can fill one for
 * CredWriteW and read back the one whose address CredReadW returns.
 */
package ru.rallerel.windows.credentials

import com.sun.jna.Pointer
import com.sun.jna.Structure
import com.sun.jna.platform.win32.WinBase

/**
 * JNA lays fields out in exactly this order, which must match the native record or reads and
 * writes land at wrong offsets.
 */
@Structure.FieldOrder(
    "Flags",
    "Type",
    "TargetName",
    "Comment",
    "LastWritten",
    "CredentialBlobSize",
    "CredentialBlob",
    "Persist",
    "AttributeCount",
    "Attributes",
    "TargetAlias",
    "UserName",
)
open class Credential : Structure {
    @JvmField
    var Flags: Int = 0

    @JvmField
    var Type: Int = 0

    @JvmField
    var TargetName: Pointer? = null

    @JvmField
    var Comment: Pointer? = null

    @JvmField
    var LastWritten: WinBase.FILETIME = WinBase.FILETIME()

    @JvmField
    var CredentialBlobSize: Int = 0

    @JvmField
    var CredentialBlob: Pointer? = null

    @JvmField
    var Persist: Int = 0

    @JvmField
    var AttributeCount: Int = 0

    @JvmField
    var Attributes: Pointer? = null

    @JvmField
    var TargetAlias: Pointer? = null

    @JvmField
    var UserName: Pointer? = null

    constructor()

    /**
     * Wraps existing native memory, and read() copies it into the fields at once so they are
     * usable right after construction.
     */
    constructor(pointer: Pointer) : super(pointer) {
        read()
    }

    class ByReference : Credential(), Structure.ByReference
}
