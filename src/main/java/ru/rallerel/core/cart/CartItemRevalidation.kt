package ru.rallerel.core.cart

/** A cart item's freshness in its supplier's own states, with one text per changed value. */
data class CartItemRevalidation<S>(
    val cartItem: CartItem,
    val state: S,
    val changes: List<String>,
)
