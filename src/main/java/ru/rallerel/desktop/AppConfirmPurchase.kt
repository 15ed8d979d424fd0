/*
 * Suspending callback that confirms a purchase through the application's license management for
 * the transaction id given at construction, and returns the confirmation result.
 */
package ru.rallerel.desktop

import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.core.license.PurchaseChannel
import ru.rallerel.core.license.PurchaseConfirmationResponse
import ru.rallerel.windows.WindowsApplication

internal class AppConfirmPurchase(
    private val ralleRel: WindowsApplication,
    private val transactionId: String,
) : suspend (CoroutineScope) -> LicenseApiResult<PurchaseConfirmationResponse> {
    /**
     * The channel is always WEBSITE here, so the transaction id is the only thing that differs
     * between instances.
     */
    override suspend fun invoke(scope: CoroutineScope): LicenseApiResult<PurchaseConfirmationResponse> = ralleRel.licenseManagement.confirm(
        channel = PurchaseChannel.WEBSITE,
        transactionId = transactionId,
    )
}
