package ru.rallerel.desktop

import ru.rallerel.core.offers.SupplierOffer

/** Offers in the order of the rules, the first rule deciding first; unknown values go last. */
internal fun sortedOffers(offers: List<SupplierOffer>, rules: List<OfferSortRule>): List<SupplierOffer> {
    val comparators = rules.map { rule ->
        val comparator: Comparator<SupplierOffer> = when (rule.sort) {
            OfferSort.MANUFACTURER -> compareBy { it.brand.lowercase() }
            OfferSort.ARTICLE -> compareBy { it.article.lowercase() }
            OfferSort.PRICE -> compareBy { it.price }
            OfferSort.DELIVERY -> compareBy(nullsLast()) { it.deliveryDays }
            OfferSort.REJECTS -> compareBy(nullsLast()) { it.rejectPercent }
        }
        if (rule.ascending) comparator else comparator.reversed()
    }
    return if (comparators.isEmpty()) offers else offers.sortedWith(comparators.reduce(Comparator<SupplierOffer>::thenComparing))
}
