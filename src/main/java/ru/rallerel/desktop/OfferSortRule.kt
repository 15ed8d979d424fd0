/*
 * Pairs an offer sort key with a direction, which is ascending by default.
 */
package ru.rallerel.desktop

internal data class OfferSortRule(
    val sort: OfferSort,
    val ascending: Boolean = true,
)
