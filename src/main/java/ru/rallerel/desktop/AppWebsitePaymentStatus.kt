/*
 * Suspending callback that asks the application's license management for the website payment
 * status of the transaction id given at construction.
 */
package ru.rallerel.desktop

import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.core.license.RobokassaPaymentStatusResponse
import ru.rallerel.windows.WindowsApplication

internal class AppWebsitePaymentStatus(
    private val ralleRel: WindowsApplication,
    private val transactionId: String,
) : suspend (CoroutineScope) -> LicenseApiResult<RobokassaPaymentStatusResponse> {
    /**
     * The transaction id is fixed per instance, so each status query needs a new instance.
     */
    override suspend fun invoke(scope: CoroutineScope): LicenseApiResult<RobokassaPaymentStatusResponse> = ralleRel.licenseManagement.websitePaymentStatus(transactionId)
}
