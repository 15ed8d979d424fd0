/*
 * Checks the sort rules that appChangeSort keeps and the order sortedOffers gives for three
 * offers: differing prices, two equal delivery days and one unknown.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import ru.rallerel.core.offers.SupplierOffer
import kotlin.test.Test
import kotlin.test.assertEquals

class OfferSortTest {
    private fun offer(id: String, price: Double, days: Int?) = SupplierOffer("autoeuro", id, "B", "A", "N", price, days, 1, null)

    @Test
    fun `a header click sorts by it, a second reverses, and earlier rules break ties`() {
        val offers = listOf(offer("a", 300.0, 2), offer("b", 100.0, null), offer("c", 200.0, 2))
        val rules = mutableStateOf(emptyList<OfferSortRule>())
        // The first click sorts ascending by price, so 100, 200, 300 gives b, c, a; a second click
        // on the same header reverses that.
        appChangeSort(rules, OfferSort.PRICE)
        assertEquals(listOf("b", "c", "a"), sortedOffers(offers, rules.value).map { it.offerID })
        appChangeSort(rules, OfferSort.PRICE)
        assertEquals(listOf("a", "c", "b"), sortedOffers(offers, rules.value).map { it.offerID })
        // Delivery first, unknown last; equal days keep the price order (descending) as tie-break.
        appChangeSort(rules, OfferSort.DELIVERY)
        assertEquals(listOf(OfferSortRule(OfferSort.DELIVERY), OfferSortRule(OfferSort.PRICE, false)), rules.value)
        assertEquals(listOf("a", "c", "b"), sortedOffers(offers, rules.value).map { it.offerID })
    }
}
