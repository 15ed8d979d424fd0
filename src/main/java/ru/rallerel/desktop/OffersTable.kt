package ru.rallerel.desktop

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import ru.rallerel.core.cart.CartItem
import ru.rallerel.core.offers.SupplierOffer

/** How many rows a fresh search shows before the user asks for all of them. */
internal const val FIRST_OFFER_ROWS = 50

/**
 * The offers with sortable headers. A fresh search shows the first rows only, as a long list of
 * far offers is rarely read; the button below shows the rest.
 */
@Composable
internal fun ColumnScope.OffersTable(
    offers: List<SupplierOffer>,
    sortRulesState: MutableState<List<OfferSortRule>>,
    showingAllOffersState: MutableState<Boolean>,
    markupPercent: Double,
    tableScale: Float,
    textScale: Float,
    isInCart: (SupplierOffer) -> Boolean,
    onAddToCart: (SupplierOffer) -> Unit,
) {
    val sorted = remember(offers, sortRulesState.value) { sortedOffers(offers, sortRulesState.value) }
    val shown = if (showingAllOffersState.value) sorted else sorted.take(FIRST_OFFER_ROWS)
    val onSort = remember(sortRulesState) { AppChangeSortAction(sortRulesState) }
    Row(Modifier.fillMaxWidth()) {
        SortHeader("Производитель", OfferSort.MANUFACTURER, 1.2f, sortRulesState.value, textScale, onSort)
        SortHeader("Артикул", OfferSort.ARTICLE, 1.2f, sortRulesState.value, textScale, onSort)
        PlainHeader("Наименование", 2.5f, textScale)
        PlainHeader("Поставщик", 1f, textScale)
        SortHeader("Цена", OfferSort.PRICE, 1f, sortRulesState.value, textScale, onSort)
        SortHeader("Срок", OfferSort.DELIVERY, 0.8f, sortRulesState.value, textScale, onSort)
        PlainHeader("Наличие", 0.8f, textScale)
        SortHeader("Отказы", OfferSort.REJECTS, 0.8f, sortRulesState.value, textScale, onSort)
        PlainHeader("", 1f, textScale)
    }
    val content = OffersTableItemContent(shown, markupPercent, tableScale, textScale, isInCart, onAddToCart)
    LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
        items(
            count = shown.size,
            key = OffersTableItemKey({ index, offer -> "$index:${CartItem.idOf(offer as SupplierOffer)}" }, shown),
            contentType = OffersTableDefaultContentType(shown),
            itemContent = { content(this, it) },
        )
    }
    if (shown.size < sorted.size) {
        Button(onClick = { showingAllOffersState.value = true }) { Text("Показать все (${sorted.size})") }
    }
}

/** The arrow marks the column that sorts first and its direction. */
@Composable
private fun RowScope.SortHeader(
    title: String,
    sort: OfferSort,
    weight: Float,
    rules: List<OfferSortRule>,
    textScale: Float,
    onSort: (OfferSort) -> Unit,
) {
    val first = rules.firstOrNull()
    val arrow = if (first?.sort == sort) (if (first.ascending) " ▲" else " ▼") else ""
    TextButton(onClick = { onSort(sort) }, modifier = Modifier.weight(weight)) {
        Text(title + arrow, fontSize = (13 * textScale).sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun RowScope.PlainHeader(title: String, weight: Float, textScale: Float) {
    Column(Modifier.weight(weight)) { Text(title, fontSize = (13 * textScale).sp, fontWeight = FontWeight.Bold) }
}
