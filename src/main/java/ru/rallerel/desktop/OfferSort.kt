/*
 * Lists the keys by which offers can be sorted.
 */
package ru.rallerel.desktop

internal enum class OfferSort {
    MANUFACTURER,
    ARTICLE,
    PRICE,
    DELIVERY,
    REJECTS,
}
