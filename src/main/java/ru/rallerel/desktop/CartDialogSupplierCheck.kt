/*
 * Starts a freshness check for one supplier group. It marks the group's supplier as the one being
 * checked, clears the shared error and launches CartDialogRevalidateGroup in the given scope.
 * CartDialogRevalidateGroup then fills in results or the error and resets the checking id when
 * done.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.rallerel.core.cart.SupplierCartGroup
import ru.rallerel.windows.WindowsApplication

internal class CartDialogSupplierCheck(
    private val group: SupplierCartGroup,
    private val scope: CoroutineScope,
    private val checkingSupplierIDState: MutableState<String?>,
    private val freshnessErrorState: MutableState<String?>,
    private val app: WindowsApplication,
    private val freshnessResultsState: MutableState<Map<String, List<CartFreshnessItem>>>,
) : () -> Unit {
    override fun invoke() {
        // One check at a time across all suppliers: a tap while any supplier is being checked is
        // ignored.
        if (checkingSupplierIDState.value == null) {
            // The id is set before launching, so a second tap in the same frame already sees a
            // running check.
            checkingSupplierIDState.value = group.supplierID
            freshnessErrorState.value = null
            scope.launch(
                block = CartDialogRevalidateGroup(
                    group,
                    app,
                    freshnessResultsState,
                    freshnessErrorState,
                    checkingSupplierIDState,
                ),
            )
        }
    }
}
