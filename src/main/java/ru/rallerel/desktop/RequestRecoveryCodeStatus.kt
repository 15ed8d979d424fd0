/*
 * Asks the license management to send a recovery code to the email held in the state, and maps
 * each kind of result to a user-facing status message.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

internal suspend fun requestRecoveryCodeStatus(
    app: WindowsApplication,
    recoveryEmail: MutableState<String>,
    recoveryCodeRequested: MutableState<Boolean>,
): String =
    when (val result = app.licenseManagement.requestEmailRecoveryCode(recoveryEmail.value)) {
        is LicenseApiResult.Success -> {
            // This flag is set only on success, so it stays unchanged when the request is rejected
            // or the server cannot be reached.
            recoveryCodeRequested.value = true
            "Код подтверждения отправлен на указанный email."
        }
        is LicenseApiResult.Rejected ->
            "Не удалось отправить код " +
                "(${result.statusCode}): ${result.error.orEmpty()}"
        is LicenseApiResult.CheckFailed -> "Не удалось связаться с сервером."
    }
