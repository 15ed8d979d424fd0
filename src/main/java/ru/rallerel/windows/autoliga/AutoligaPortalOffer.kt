/*
 * Immutable record of one offer row from the Autoliga portal; the strings are kept as text, and
 * only the day and quantity fields are parsed to numbers.
 */
package ru.rallerel.windows.autoliga

data class AutoligaPortalOffer(
    val portalId: String,
    val portalHash: String?,
    val portalGroup: String,
    val article: String,
    val brand: String,
    val providerName: String?,
    val cssRule: String?,
    val rowHighlightColor: String?,
    val price: String?,
    val name: String,
    val deliveryDays: Int?,
    val quantity: Int?,
    val minimumQuantity: Int?
)
