/*
 * Suspending callback that deletes the pending Robokassa entry, stored under a fixed key, from the
 * application's credential store.
 */
package ru.rallerel.desktop

import kotlinx.coroutines.CoroutineScope
import ru.rallerel.windows.WindowsApplication

internal class AppClearPendingRobokassaStatus(
    private val ralleRel: WindowsApplication,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        ralleRel.credentialStore.delete("license-pending-robokassa-v1")
    }
}
