/*
 * Binds one offer to the add-to-cart callback, so it can be passed on as a zero-argument click
 * action.
 */
package ru.rallerel.desktop

import ru.rallerel.core.offers.SupplierOffer

internal class OffersTableAddToCartAction(
    private val onAddToCart: (SupplierOffer) -> Unit,
    private val offer: SupplierOffer,
) : () -> Unit {
    override fun invoke() {
        onAddToCart(offer)
    }
}
