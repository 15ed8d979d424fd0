package ru.rallerel.desktop

import ru.rallerel.core.offers.SupplierOffer

internal class OffersTableDefaultContentType(
    private val items: List<SupplierOffer>,
) : (Int) -> Any? {
    // Rows share no content type; the item is only looked up.
    override fun invoke(index: Int): Any? {
        // Out-of-range indices still throw here.
        items[index]
        return null
    }
}
