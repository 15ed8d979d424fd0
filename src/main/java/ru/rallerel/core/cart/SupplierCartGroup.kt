package ru.rallerel.core.cart

/** One supplier's part of the cart: it is ordered and checked for freshness as a whole. */
data class SupplierCartGroup(
    val supplierID: String,
    val items: List<CartItem>,
)
