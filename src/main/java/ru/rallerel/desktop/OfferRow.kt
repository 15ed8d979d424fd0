package ru.rallerel.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.rallerel.core.offers.SupplierOffer

/**
 * One offer. The price is shown with the markup, and a double click on it copies exactly what is
 * shown, so the user can paste the quoted price.
 */
@Composable
internal fun OfferRow(
    offer: SupplierOffer,
    markupPercent: Double,
    tableScale: Float,
    textScale: Float,
    isOdd: Boolean,
    inCart: Boolean,
    onAddToCart: () -> Unit,
) {
    val price = shownPrice(offer.price, markupPercent)
    val clipboard = LocalClipboardManager.current
    Row(
        Modifier.fillMaxWidth().background(if (isOdd) Color(0xFFF5F6F7) else Color.White).padding(vertical = (4 * tableScale).dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        OfferCell(offer.brand, 1.2f, textScale)
        OfferCell(offer.article, 1.2f, textScale)
        OfferCell(offer.name, 2.5f, textScale)
        OfferCell(supplierTitle(offer.supplierID), 1f, textScale)
        OfferCell(price, 1f, textScale, Modifier.pointerInput(price, PriceCellClickHandler(clipboard, price)))
        OfferCell(offer.deliveryDays?.let { "$it дн." } ?: "—", 0.8f, textScale)
        OfferCell(offer.quantity?.toString() ?: "—", 0.8f, textScale)
        OfferCell(offer.rejectPercent?.let { "$it %" } ?: "—", 0.8f, textScale)
        TextButton(onClick = onAddToCart, modifier = Modifier.weight(1f)) {
            Text(if (inCart) "В корзине" else "В корзину", fontSize = (13 * textScale).sp)
        }
    }
}

@Composable
private fun RowScope.OfferCell(text: String, weight: Float, textScale: Float, modifier: Modifier = Modifier) {
    Text(text, modifier.weight(weight).padding(horizontal = 4.dp), fontSize = (13 * textScale).sp)
}
