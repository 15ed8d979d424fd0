/*
 * Takes the three outcome values as parameters, so each supplier's own state enum can share this
 * one comparison.
 */
package ru.rallerel.core.cart

import ru.rallerel.core.offers.SupplierOffer

/**
 * The one comparison behind every supplier's freshness check: the item is looked up by its
 * offer id among the supplier's current offers; missing is unavailable, and any differing price,
 * delivery or quantity is a change with its own text.
 */
fun <S> revalidateCartItem(
    item: CartItem,
    currentOffers: List<SupplierOffer>,
    current: S,
    changed: S,
    unavailable: S,
): CartItemRevalidation<S> {
    val was = item.offer
    // Only offerID is compared; the supplier id is not checked.
    val now = currentOffers.find { it.offerID == was.offerID }
        ?: return CartItemRevalidation(item, unavailable, emptyList())
    val changes = buildList {
        // Prices are compared as exact Doubles and printed with two decimals in the default
        // locale; a null delivery or quantity prints as a dash.
        if (now.price != was.price) add("Цена: ${"%.2f".format(was.price)} → ${"%.2f".format(now.price)}")
        if (now.deliveryDays != was.deliveryDays) add("Срок, дн.: ${was.deliveryDays ?: "—"} → ${now.deliveryDays ?: "—"}")
        if (now.quantity != was.quantity) add("Наличие: ${was.quantity ?: "—"} → ${now.quantity ?: "—"}")
    }
    return CartItemRevalidation(item, if (changes.isEmpty()) current else changed, changes)
}
