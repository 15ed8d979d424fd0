/*
 * Its constants are the outcomes revalidateCartItem is given to choose from.
 */
package ru.rallerel.core.suppliers.tradesoft

/** Freshness of an Autoliga cart item against the portal's current offers. */
enum class AutoligaRevalidationState {
    Current,
    Changed,
    Unavailable,
}
