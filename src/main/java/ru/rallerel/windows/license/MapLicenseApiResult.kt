/*
 * Lets callers convert only a Success value, so a refusal keeps its status and error and a failed
 * check stays CheckFailed whatever the new type.
 */
package ru.rallerel.windows.license

import ru.rallerel.core.license.LicenseApiResult

/** Turns a successful answer into its response type; refusals and failures pass through as they are. */
internal inline fun <T, R> LicenseApiResult<T>.map(transform: (T) -> R): LicenseApiResult<R> =
    when (this) {
        is LicenseApiResult.Success -> LicenseApiResult.Success(transform(value))
        is LicenseApiResult.Rejected -> this
        LicenseApiResult.CheckFailed -> LicenseApiResult.CheckFailed
    }
