/*
 * Wraps appChangeSort as a callback, passing each chosen sort together with the shared sort-rules
 * state.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState

internal class AppChangeSortAction(
    private val sortRulesState: MutableState<List<OfferSortRule>>,
) : (OfferSort) -> Unit {
    override fun invoke(sort: OfferSort) {
        appChangeSort(sortRulesState, sort)
    }
}
