/*
 * Adapts an item-based content-type function to an index-based one by looking up the supplier
 * group at that index in items.
 */
package ru.rallerel.desktop

import ru.rallerel.core.cart.SupplierCartGroup

internal class CartDialogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<SupplierCartGroup>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
