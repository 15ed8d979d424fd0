/*
 * Formats a failed credential call as one message, e.g. "CredReadW", 5, no detail gives "CredReadW
 * failed (Windows error 5)".
 */
package ru.rallerel.windows.credentials

class WindowsCredentialException(
    operation: String,
    errorCode: Int,
    detail: String? = null,
) : RuntimeException(buildString {
    append(operation)
    append(" failed")
    append(" (Windows error ")
    append(errorCode)
    append(')')
    if (detail != null) {
        append(": ")
        append(detail)
    }
})
