/*
 * Asks for a developer code to be sent and, once that call returns, marks the code as requested.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import ru.rallerel.windows.WindowsApplication

internal suspend fun developerCodeRequest(
    app: WindowsApplication,
    developerCodeRequested: MutableState<Boolean>,
): String {
    app.developerLicense.requestCode()
    developerCodeRequested.value = true
    return "Если право DEVELOPER назначено, код отправлен на developer@mail.example."
}
