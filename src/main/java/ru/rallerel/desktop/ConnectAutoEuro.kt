/*
 * Saves the trimmed AutoEuro key, clears its input state, then connects and reports the license
 * status.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rallerel.windows.WindowsApplication

internal suspend fun connectAutoEuro(
    app: WindowsApplication,
    password: String,
    autoEuroSecret: MutableState<String>,
): String {
    app.credentialStore.save("autoeuro-api-key", password.trim())
    // The Compose state is changed on Main, while storing and connecting stay on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        clearAutoEuroSecret(autoEuroSecret = autoEuroSecret)
    }
    return licenseStatus(app.connectSupplier("autoeuro"))
}
