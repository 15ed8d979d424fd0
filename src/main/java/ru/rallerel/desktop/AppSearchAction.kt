/*
 * Zero-argument callback that runs appSearch with the application, a coroutine scope and the
 * shared UI states: article, loading, startup, offers, show-all, error and status.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.windows.WindowsApplication

internal class AppSearchAction(
    private val scope: CoroutineScope,
    private val articleState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val startupPendingState: MutableState<Boolean>,
    private val offersState: MutableState<List<SupplierOffer>>,
    private val showingAllOffersState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val statusMessageState: MutableState<String>,
    private val ralleRel: WindowsApplication,
) : () -> Unit {
    override fun invoke() {
        // Each MutableState is passed as the same object the UI holds, so whatever appSearch
        // writes into them is what the screen reads.
        appSearch(scope, articleState, isLoadingState, startupPendingState, offersState, showingAllOffersState, errorMessageState, statusMessageState, ralleRel)
    }
}
