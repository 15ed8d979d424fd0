package ru.rallerel.desktop

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.windows.WindowsApplication

/** Article field, search button, status lines and the offers table. */
@Composable
internal fun SearchPanel(
    app: WindowsApplication,
    markupPercent: Double,
    tableScale: Float,
    textScale: Float,
    cartVersion: Int,
    onCartChanged: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val article = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val startupPending = remember { mutableStateOf(true) }
    val offers = remember { mutableStateOf(emptyList<SupplierOffer>()) }
    val showingAll = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val statusMessage = remember { mutableStateOf("") }
    val sortRules = remember { mutableStateOf(emptyList<OfferSortRule>()) }
    val onSearch = remember { AppSearchAction(scope, article, isLoading, startupPending, offers, showingAll, errorMessage, statusMessage, app) }
    val onEnter = remember { AppSearchOnEnter(scope, article, isLoading, startupPending, offers, showingAll, errorMessage, statusMessage, app) }
    Column(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = article.value,
                onValueChange = { article.value = it },
                label = { Text("Артикул") },
                singleLine = true,
                modifier = Modifier.testTag("article").onPreviewKeyEvent(onEnter),
            )
            Button(onClick = onSearch, enabled = !isLoading.value) { Text(if (isLoading.value) "Поиск…" else "Найти") }
        }
        if (startupPending.value) Text("Введите артикул и нажмите «Найти» или Enter.")
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        if (statusMessage.value.isNotEmpty()) Text(statusMessage.value, Modifier.testTag("status"))
        OffersTable(
            offers = offers.value,
            sortRulesState = sortRules,
            showingAllOffersState = showingAll,
            markupPercent = markupPercent,
            tableScale = tableScale,
            textScale = textScale,
            // A new check per cart version, so the rows redraw their cart mark after a change.
            isInCart = remember(cartVersion) { { offer: SupplierOffer -> app.cart.contains(offer) } },
            onAddToCart = { app.cart.add(it); onCartChanged() },
        )
    }
}
