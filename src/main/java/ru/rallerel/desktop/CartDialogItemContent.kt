/*
 * Composable row renderer for the cart dialog's lazy list. It looks up the supplier group by index
 * and works out the group's checking flag, error text and freshness results from three shared
 * states. It then builds remembered callbacks for check, quantity and removal actions and hands
 * everything to SupplierCartCard.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.cart.SupplierCartGroup
import ru.rallerel.windows.WindowsApplication

internal class CartDialogItemContent(
    private val items: List<SupplierCartGroup>,
    private val scope: CoroutineScope,
    private val app: WindowsApplication,
    private val onCartChanged: () -> Unit,
    private val checkingSupplierIDState: MutableState<String?>,
    private val freshnessErrorState: MutableState<String?>,
    private val freshnessResultsState: MutableState<Map<String, List<CartFreshnessItem>>>,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val group = items[index]
        // A card shows the checking state only while its own supplier id is the one stored as
        // being checked.
        val isChecking = checkingSupplierIDState.value == group.supplierID
        // The error is hidden while any check is running. It is a single shared value, so once
        // idle every card shows the same last error.
        val error = freshnessErrorState.value.takeIf { checkingSupplierIDState.value == null }
        // A supplier with no stored results yet gets an empty list, not null.
        val freshness = freshnessResultsState.value[group.supplierID].orEmpty()
        // The check callback is rebuilt only when group, scope or app change. The state objects it
        // captures are not keys, so the first ones passed are the ones it keeps.
        val onCheck = remember(group, scope, app) {
            CartDialogSupplierCheck(
                group = group,
                scope = scope,
                checkingSupplierIDState = checkingSupplierIDState,
                freshnessErrorState = freshnessErrorState,
                app = app,
                freshnessResultsState = freshnessResultsState,
            )
        }
        val onIncrement = remember(app, onCartChanged) { CartIncrementAction(app, onCartChanged) }
        val onDecrement = remember(app, onCartChanged) { CartDecrementAction(app, onCartChanged) }
        val onRemove = remember(app, onCartChanged) { CartRemoveAction(app, onCartChanged) }
        // Keyed on group as well, because this action captures the group whose supplier it
        // removes.
        val onRemoveSupplier = remember(app, group, onCartChanged) { CartRemoveSupplierAction(app, group, onCartChanged) }
        SupplierCartCard(
            group = group,
            isChecking = isChecking,
            error = error,
            freshness = freshness,
            onCheck = onCheck,
            onIncrement = onIncrement,
            onDecrement = onDecrement,
            onRemove = onRemove,
            onRemoveSupplier = onRemoveSupplier,
        )
    }
}
