/*
 * Saves TradeSoft and Autoliga credentials, tests the Autoliga connection, blanks both password
 * states on Main, and returns the test's message text.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rallerel.windows.WindowsApplication

internal suspend fun saveTradeSoftAndAutoligaCredentials(
    app: WindowsApplication,
    tsUser: String,
    tsPassword: String,
    alLogin: String,
    alPassword: String,
    tradeSoftPassword: MutableState<String>,
    autoligaPassword: MutableState<String>,
): String {
    app.credentialStore.save("tradesoft-user", tsUser)
    app.credentialStore.save("tradesoft-password", tsPassword)
    app.credentialStore.save("autoliga-login", alLogin)
    app.credentialStore.save("autoliga-password", alPassword)
    // Runs after all four saves, and the check receives no credentials as arguments.
    val result = app.checkAutoligaConnection()
    withContext(Dispatchers.Main) {
        clearTradeSoftAndAutoligaPasswords(
            tradeSoftPassword = tradeSoftPassword,
            autoligaPassword = autoligaPassword,
        )
    }
    // The message is returned whatever the check reported, and by this point the passwords are
    // already cleared.
    return result.message
}
