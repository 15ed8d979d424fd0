/*
 * A null key makes AutoEuroClient.search throw before any request is sent.
 */
package ru.rallerel.core.suppliers.autoeuro

/** Where the AutoEuro API key is kept; null while none is stored. */
interface AutoEuroCredentialSource {
    suspend fun apiKey(): String?
}
