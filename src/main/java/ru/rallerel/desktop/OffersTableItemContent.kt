/*
 * Composable row renderer for the offers table's lazy list. It looks up the offer by index and
 * passes its display settings, zebra flag, in-cart flag and a remembered add-to-cart action to
 * OfferRow, then draws a thin divider under the row.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.rallerel.core.offers.SupplierOffer

internal class OffersTableItemContent(
    private val items: List<SupplierOffer>,
    private val markupPercent: Double,
    private val tableScale: Float,
    private val textScale: Float,
    private val isInCart: (SupplierOffer) -> Boolean,
    private val onAddToCart: (SupplierOffer) -> Unit,
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        val offer = items[index]
        // isOdd is true on every second row (index 1, 3, 5 and so on).
        val isOdd = index % 2 == 1
        // The in-cart check is evaluated on each composition, so the row reflects the cart as
        // isInCart reports it right now.
        val inCart = isInCart(offer)
        // Keyed on the callback and the offer, so a row reused for a different offer gets a fresh
        // action bound to that offer.
        val onAdd = remember(onAddToCart, offer) { OffersTableAddToCartAction(onAddToCart, offer) }
        OfferRow(
            offer = offer,
            markupPercent = markupPercent,
            tableScale = tableScale,
            textScale = textScale,
            isOdd = isOdd,
            inCart = inCart,
            onAddToCart = onAdd,
        )
        // The divider is emitted for every row, including the last.
        HorizontalDivider(
            thickness = 0.5.dp,
            color = Color(0xFFE7E9EB),
        )
    }
}
