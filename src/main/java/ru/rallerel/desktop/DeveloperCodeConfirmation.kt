/*
 * Submits the entered developer code; only if confirm returns without throwing is the input
 * cleared, developer mode marked active and a message returned.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import ru.rallerel.windows.WindowsApplication

internal suspend fun developerCodeConfirmation(
    app: WindowsApplication,
    developerCode: MutableState<String>,
    developerActive: MutableState<Boolean>,
): String {
    app.developerLicense.confirm(developerCode.value)
    developerCode.value = ""
    developerActive.value = true
    return "Бессрочное право DEVELOPER сохранено на этом устройстве."
}
