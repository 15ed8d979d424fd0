/*
 * Adapts a key function taking both index and item into an index-only one by looking up the offer
 * at that index.
 */
package ru.rallerel.desktop

import ru.rallerel.core.offers.SupplierOffer

internal class OffersTableItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<SupplierOffer>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
