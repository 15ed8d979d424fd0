/*
 * Coroutine body that rechecks one supplier's cart items against that supplier and records how
 * fresh each item is. It picks a revalidation call by supplier id and turns each result into a
 * CartFreshnessItem with a user-facing state label. It then stores the list under that supplier in
 * the shared results map. A failure goes to the shared error state, and in every case the checking
 * id is cleared at the end.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.cart.SupplierCartGroup
import ru.rallerel.core.orders.autoeuro.AutoEuroRevalidationState
import ru.rallerel.core.orders.autopiter.AutopiterRevalidationState
import ru.rallerel.core.suppliers.tradesoft.AutoligaRevalidationState
import ru.rallerel.windows.WindowsApplication

internal class CartDialogRevalidateGroup(
    private val group: SupplierCartGroup,
    private val app: WindowsApplication,
    private val freshnessResultsState: MutableState<Map<String, List<CartFreshnessItem>>>,
    private val freshnessErrorState: MutableState<String?>,
    private val checkingSupplierIDState: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only autoeuro, autoliga and autopiter have revalidation. Any other supplier id
            // stores an empty list and sets no error.
            val items = when (group.supplierID) {
                "autoeuro" -> app.revalidateAutoEuroCart(group.items).map { result ->
                    CartFreshnessItem(
                        itemID = result.cartItem.id,
                        state = when (result.state) {
                            // Each supplier's three states map to the same three Russian labels,
                            // meaning current, changed and unavailable.
                            AutoEuroRevalidationState.Current -> "Актуально"
                            AutoEuroRevalidationState.Changed -> "Изменилось"
                            AutoEuroRevalidationState.Unavailable -> "Недоступно"
                        },
                        changes = result.changes,
                    )
                }

                "autoliga" -> app.revalidateAutoligaCart(group.items).map { result ->
                    CartFreshnessItem(
                        itemID = result.cartItem.id,
                        state = when (result.state) {
                            AutoligaRevalidationState.Current -> "Актуально"
                            AutoligaRevalidationState.Changed -> "Изменилось"
                            AutoligaRevalidationState.Unavailable -> "Недоступно"
                        },
                        changes = result.changes,
                    )
                }

                "autopiter" -> app.revalidateAutopiterCart(group.items).map { result ->
                    CartFreshnessItem(
                        itemID = result.cartItem.id,
                        state = when (result.state) {
                            AutopiterRevalidationState.Current -> "Актуально"
                            AutopiterRevalidationState.Changed -> "Изменилось"
                            AutopiterRevalidationState.Unavailable -> "Недоступно"
                        },
                        changes = result.changes,
                    )
                }

                else -> emptyList()
            }
            // Adding a pair replaces any earlier results for this supplier and keeps the other
            // suppliers. For example, {autoeuro: [a]} plus autoliga to [b] gives both keys.
            freshnessResultsState.value = freshnessResultsState.value + (group.supplierID to items)
        } catch (error: Throwable) {
            // A null or blank message falls back to the default text, so the error state always
            // gets a non-empty string on failure.
            freshnessErrorState.value = error.message?.takeIf(String::isNotBlank)
                ?: "Не удалось проверить актуальность."
        } finally {
            // Clearing this on success, failure or cancellation is what lets
            // CartDialogSupplierCheck accept the next check.
            checkingSupplierIDState.value = null
        }
    }
}
