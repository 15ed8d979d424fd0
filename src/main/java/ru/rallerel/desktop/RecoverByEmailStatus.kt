/*
 * Reads the current email, code and recovery operation from the Compose states and passes them to
 * recoverByEmail on the license management, then turns the result into a status string with
 * licenseStatus.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import ru.rallerel.core.license.EmailRecoveryOperation
import ru.rallerel.windows.WindowsApplication

internal suspend fun recoverByEmailStatus(
    app: WindowsApplication,
    recoveryEmail: MutableState<String>,
    recoveryCode: MutableState<String>,
    recoveryOperation: MutableState<EmailRecoveryOperation>,
): String =
    licenseStatus(
        app.licenseManagement.recoverByEmail(
            recoveryEmail.value,
            recoveryCode.value,
            recoveryOperation.value,
        ),
    )
