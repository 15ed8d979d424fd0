/*
 * Supplies the AutoEuro API key from the Windows credential store, or null when none is saved.
 */
package ru.rallerel.windows.credentials

import ru.rallerel.core.suppliers.autoeuro.AutoEuroCredentialSource

class WindowsAutoEuroCredentialSource(
    private val store: WindowsCredentialStore,
) : AutoEuroCredentialSource {
    override suspend fun apiKey(): String? = store.read(WindowsCredentialStore.AUTOEURO_API_KEY)
}
