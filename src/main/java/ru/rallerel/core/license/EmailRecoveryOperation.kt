/*
 * Each constant carries the Russian label that LicensePanel shows beside its radio button.
 */
package ru.rallerel.core.license

/** What an email recovery does with the licence bought under that email. */
enum class EmailRecoveryOperation(val title: String) {
    RESTORE("Восстановить лицензию на этом устройстве"),
    TRANSFER("Перенести лицензию с другого устройства"),
}
