/*
 * Builds Autopiter credentials from two store entries, the user id and the password.
 */
package ru.rallerel.windows.credentials

import ru.rallerel.core.suppliers.autopiter.AutopiterCredentialSource
import ru.rallerel.core.suppliers.autopiter.AutopiterCredentials

class WindowsAutopiterCredentialSource(
    private val store: WindowsCredentialStore,
) : AutopiterCredentialSource {
    override suspend fun credentials(): AutopiterCredentials? {
        // If either entry is missing the result is null, so a half-saved pair counts as no
        // credentials; other store failures propagate as WindowsCredentialException.
        val userId = store.read(WindowsCredentialStore.AUTOPITER_USER_ID) ?: return null
        val password = store.read(WindowsCredentialStore.AUTOPITER_PASSWORD) ?: return null
        return AutopiterCredentials(
            userId = userId,
            password = password,
        )
    }
}
