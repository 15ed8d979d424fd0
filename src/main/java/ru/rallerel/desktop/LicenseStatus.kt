package ru.rallerel.desktop

import ru.rallerel.core.license.LicenseApiResult

/** The one wording of a licence server answer, so every licence action reads alike. */
internal fun licenseStatus(result: LicenseApiResult<*>): String = when (result) {
    is LicenseApiResult.Success -> "Выполнено."
    is LicenseApiResult.Rejected -> "Сервер отказал (${result.statusCode}): ${result.error.orEmpty()}"
    LicenseApiResult.CheckFailed -> "Не удалось связаться с сервером."
}
