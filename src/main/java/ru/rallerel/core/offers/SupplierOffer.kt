package ru.rallerel.core.offers

/**
 * One supplier's offer for a part. The price is the supplier's, before the user's markup;
 * delivery, quantity and rejects are null when the supplier did not say.
 */
data class SupplierOffer(
    val supplierID: String,
    val offerID: String,
    val brand: String,
    val article: String,
    val name: String,
    val price: Double,
    val deliveryDays: Int?,
    val quantity: Int?,
    val rejectPercent: Double?,
)
