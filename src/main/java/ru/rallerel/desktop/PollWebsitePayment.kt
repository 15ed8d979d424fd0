package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.coroutineScope
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

/**
 * One look at a pending website payment. Once it is paid the purchase is confirmed, the licence
 * activated and the pending mark dropped; true then, so the caller stops polling and checks access
 * again. Anything short of that leaves the mark, so the next poll, or the next start, tries again.
 */
internal suspend fun pollWebsitePayment(app: WindowsApplication, transactionId: String, status: MutableState<String>): Boolean = coroutineScope {
    val payment = AppWebsitePaymentStatus(app, transactionId)(this)
    if (payment !is LicenseApiResult.Success) {
        status.value = licenseStatus(payment)
        return@coroutineScope false
    }
    if (!payment.value.paid) {
        status.value = "Оплата № $transactionId ещё не поступила."
        return@coroutineScope false
    }
    val confirmed = AppConfirmPurchase(app, transactionId)(this)
    if (confirmed !is LicenseApiResult.Success) {
        status.value = licenseStatus(confirmed)
        return@coroutineScope false
    }
    val activated = AppActivateLicense(app, confirmed)(this)
    status.value = licenseStatus(activated)
    if (activated !is LicenseApiResult.Success) return@coroutineScope false
    AppClearPendingRobokassaStatus(app)(this)
    true
}
