/*
 * Key handler that starts the same appSearch call as the search button when Enter is pressed,
 * using the same scope, application and shared states. It returns whether it handled the event.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.windows.WindowsApplication

internal class AppSearchOnEnter(
    private val scope: CoroutineScope,
    private val articleState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val startupPendingState: MutableState<Boolean>,
    private val offersState: MutableState<List<SupplierOffer>>,
    private val showingAllOffersState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val statusMessageState: MutableState<String>,
    private val ralleRel: WindowsApplication,
) : (KeyEvent) -> Boolean {
    /**
     * Only a key-down of Enter or numpad Enter counts. The key-up of the same press and every
     * other key fall to false, so one press starts exactly one search.
     */
    override fun invoke(event: KeyEvent): Boolean = if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
        appSearch(scope, articleState, isLoadingState, startupPendingState, offersState, showingAllOffersState, errorMessageState, statusMessageState, ralleRel)
        true
    } else {
        // False leaves the event unconsumed, so other key handlers still receive it.
        false
    }
}
