/*
 * Starts a website checkout for the purchase email and returns a status message for the user; a
 * rejected or failed server call ends early with error text. On success the transaction id is
 * checked and saved as pending, then the payment form opens and the UI callback runs on the main
 * dispatcher.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

internal suspend fun checkoutPayment(
    app: WindowsApplication,
    purchaseEmail: MutableState<String>,
    onPendingPaymentChange: (String) -> Unit,
): String {
    val checkout =
        when (val response = app.licenseManagement.checkoutWebsite(purchaseEmail.value)) {
            is LicenseApiResult.Success -> response.value
            is LicenseApiResult.Rejected ->
                return "Не удалось создать оплату " +
                    "(${response.statusCode}): ${response.error.orEmpty()}"
            is LicenseApiResult.CheckFailed ->
                return "Не удалось связаться с сервером."
        }
    val transactionId = checkout.transactionId
    // Only 1 to 19 digits with no leading zero pass: "42" does, while "042" or "" throws
    // IllegalArgumentException.
    require(Regex("^[1-9][0-9]{0,18}$").matches(transactionId)) {
        "Некорректный идентификатор оплаты."
    }
    // Saved before the form opens and deleted again if opening throws, so no pending id remains
    // for a form that never opened.
    app.credentialStore.save("license-pending-robokassa-v1", transactionId)
    try {
        openRobokassaPaymentForm(checkout)
    } catch (error: Throwable) {
        app.credentialStore.delete("license-pending-robokassa-v1")
        throw error
    }
    withContext(Dispatchers.Main) { onPendingPaymentChange(transactionId) }
    return "Открыта страница оплаты. RalleRel автоматически " +
        "проверит её подтверждение."
}
