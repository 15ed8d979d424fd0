/*
 * The three constants match the three outcomes that revalidateCartItem picks between.
 */
package ru.rallerel.core.orders.autoeuro

/** Freshness of an AutoEuro cart item against AutoEuro's current offers. */
enum class AutoEuroRevalidationState {
    Current,
    Changed,
    Unavailable,
}
