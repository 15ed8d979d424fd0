/*
 * TradeSoftClient answers a null with a prompt and sends nothing.
 */
package ru.rallerel.core.suppliers.tradesoft

/** Where the TradeSoft and Autoliga accounts are kept; null while any part is missing. */
interface TradeSoftCredentialSource {
    suspend fun credentials(): TradeSoftCredentials?
}
