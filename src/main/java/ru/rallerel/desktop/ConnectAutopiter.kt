/*
 * Stores the Autopiter user id and password as given, blanks the secret state on Main, then
 * connects and returns the license status text.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rallerel.windows.WindowsApplication

internal suspend fun connectAutopiter(
    app: WindowsApplication,
    login: String,
    password: String,
    autopiterSecret: MutableState<String>,
): String {
    // Unlike AutoEuro, nothing here is trimmed.
    app.credentialStore.save("autopiter-user-id", login)
    app.credentialStore.save("autopiter-password", password)
    withContext(Dispatchers.Main) {
        clearAutopiterSecret(autopiterSecret = autopiterSecret)
    }
    return licenseStatus(app.connectSupplier("autopiter"))
}
