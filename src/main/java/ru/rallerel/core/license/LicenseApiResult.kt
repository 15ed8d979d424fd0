/*
 * Rejected and CheckFailed are typed with Nothing, so through the covariant out parameter either
 * one fits a LicenseApiResult of any T.
 */
package ru.rallerel.core.license

/**
 * Outcome of one licence server call. A refusal keeps the server's status and error text so the
 * panel can show them; CheckFailed means no answer arrived at all.
 */
sealed interface LicenseApiResult<out T> {
    data class Success<out T>(val value: T) : LicenseApiResult<T>

    data class Rejected(val statusCode: Int, val error: String?) : LicenseApiResult<Nothing>

    data object CheckFailed : LicenseApiResult<Nothing>
}
