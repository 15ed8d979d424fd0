/*
 * Rewrites the ordered sort rules in one state write.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState

/**
 * A click on the column that sorts first reverses it; a click on another column makes it the
 * first rule, ascending, and the earlier rules break its ties.
 */
internal fun appChangeSort(sortRulesState: MutableState<List<OfferSortRule>>, sort: OfferSort) {
    val rules = sortRulesState.value
    val first = rules.firstOrNull()
    sortRulesState.value = if (first?.sort == sort) {
        listOf(first.copy(ascending = !first.ascending)) + rules.drop(1)
    } else {
        // The filter removes the column's old rule, so each column appears only once: rules A, B
        // clicked on B become B, then A.
        listOf(OfferSortRule(sort)) + rules.filterNot { it.sort == sort }
    }
}
