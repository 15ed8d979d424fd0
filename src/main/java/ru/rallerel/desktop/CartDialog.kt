/*
 * Lists the cart's supplier groups in a fixed-height lazy list and shares the freshness-check
 * states, remembered here, with the content built for every card.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.rallerel.core.cart.SupplierCartGroup
import ru.rallerel.windows.WindowsApplication

/** The cart, one card a supplier; the freshness results stay while the dialog is open. */
@Composable
internal fun CartDialog(app: WindowsApplication, cartVersion: Int, onCartChanged: () -> Unit, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val checkingSupplierID = remember { mutableStateOf<String?>(null) }
    val freshnessError = remember { mutableStateOf<String?>(null) }
    // Remembered without a key, so results survive cart changes and are lost only when the dialog
    // leaves composition.
    val freshnessResults = remember { mutableStateOf(emptyMap<String, List<CartFreshnessItem>>()) }
    // Re-read only when cartVersion changes, so the caller must bump that number after each cart
    // edit or the list stays stale.
    val groups = remember(cartVersion) { app.cart.groups }
    RalleRelDialog("Корзина", onClose) {
        if (groups.isEmpty()) Text("Корзина пуста.")
        val content = CartDialogItemContent(groups, scope, app, onCartChanged, checkingSupplierID, freshnessError, freshnessResults)
        LazyColumn(Modifier.fillMaxWidth().height(480.dp)) {
            // The key lambda casts each argument to SupplierCartGroup and returns its supplier id.
            items(
                count = groups.size,
                key = CartDialogItemKey({ (it as SupplierCartGroup).supplierID }, groups),
                contentType = CartDialogItemContentType(CartDialogDefaultContentType, groups),
                itemContent = { content(this, it) },
            )
        }
    }
}
