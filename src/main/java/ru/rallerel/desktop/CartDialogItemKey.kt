/*
 * Adapts an item-based key function to an index-based one by looking up the supplier group at that
 * index.
 */
package ru.rallerel.desktop

import ru.rallerel.core.cart.SupplierCartGroup

internal class CartDialogItemKey(
    private val key: (Any?) -> Any,
    private val items: List<SupplierCartGroup>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
