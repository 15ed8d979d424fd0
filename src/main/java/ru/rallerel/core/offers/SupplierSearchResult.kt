package ru.rallerel.core.offers

/** Offers of every supplier that answered, and one error text per supplier that failed. */
data class SupplierSearchResult(
    val offers: List<SupplierOffer>,
    val failures: Map<String, String>,
)
