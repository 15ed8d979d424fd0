/*
 * Requests an email recovery code for the entered address and turns the server result into a
 * message for the user.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

internal suspend fun emailRecoveryCodeRequest(
    app: WindowsApplication,
    recoveryEmail: MutableState<String>,
    recoveryCodeRequested: MutableState<Boolean>,
): String =
    when (val response = app.licenseManagement.requestEmailRecoveryCode(recoveryEmail.value)) {
        is LicenseApiResult.Success -> {
            // Only a successful response sets the requested flag; a rejection reports the status
            // code and error text, empty when null, and a failed call reports no server contact.
            recoveryCodeRequested.value = true
            "Код подтверждения отправлен на указанный email."
        }
        is LicenseApiResult.Rejected ->
            "Не удалось отправить код " +
                "(${response.statusCode}): ${response.error.orEmpty()}"
        is LicenseApiResult.CheckFailed ->
            "Не удалось связаться с сервером."
    }
