/*
 * Assembles TradeSoft credentials from four store entries, pairing the TradeSoft user and password
 * with the Autoliga login and password passed as partner credentials.
 */
package ru.rallerel.windows.credentials

import ru.rallerel.core.suppliers.tradesoft.TradeSoftCredentialSource
import ru.rallerel.core.suppliers.tradesoft.TradeSoftCredentials

class WindowsTradeSoftCredentialSource(
    private val store: WindowsCredentialStore,
) : TradeSoftCredentialSource {
    override suspend fun credentials(): TradeSoftCredentials? {
        // Any one missing entry makes the whole result null, and reading stops at the first miss.
        val user = store.read(WindowsCredentialStore.TRADESOFT_USER) ?: return null
        val password = store.read(WindowsCredentialStore.TRADESOFT_PASSWORD) ?: return null
        val providerLogin = store.read(WindowsCredentialStore.AUTOLIGA_LOGIN) ?: return null
        val providerPassword = store.read(WindowsCredentialStore.AUTOLIGA_PASSWORD) ?: return null
        return TradeSoftCredentials(
            username = user,
            password = password,
            partnerLogin = providerLogin,
            partnerPassword = providerPassword,
        )
    }
}
