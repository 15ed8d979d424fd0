/*
 * Suspending callback that activates a license through the application's license management. It
 * uses the purchase id from an earlier purchase confirmation and returns the activation result.
 */
package ru.rallerel.desktop

import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.core.license.PurchaseConfirmationResponse
import ru.rallerel.core.license.SupplierContactResponse
import ru.rallerel.windows.WindowsApplication

internal class AppActivateLicense(
    private val ralleRel: WindowsApplication,
    private val confirmed: LicenseApiResult<PurchaseConfirmationResponse>,
) : suspend (CoroutineScope) -> LicenseApiResult<SupplierContactResponse> {
    /**
     * Expects confirmed to be a Success, since only its value carries the purchaseId that is sent
     * for activation.
     */
    override suspend fun invoke(scope: CoroutineScope): LicenseApiResult<SupplierContactResponse> = ralleRel.licenseManagement.activate(
        (confirmed as LicenseApiResult.Success).value.purchaseId,
    )
}
