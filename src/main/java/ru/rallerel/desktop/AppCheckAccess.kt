/*
 * Suspending callback that delegates to the application's checkAccess and returns its license
 * result as it comes.
 */
package ru.rallerel.desktop

import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

internal class AppCheckAccess(
    private val ralleRel: WindowsApplication,
) : suspend (CoroutineScope) -> LicenseApiResult<Any> {
    override suspend fun invoke(scope: CoroutineScope): LicenseApiResult<Any> = ralleRel.checkAccess()
}
