/*
 * Suspends; AutopiterClient.search throws when this returns null.
 */
package ru.rallerel.core.suppliers.autopiter

/** Where the Autopiter pair is kept; null while it is incomplete. */
interface AutopiterCredentialSource {
    suspend fun credentials(): AutopiterCredentials?
}
