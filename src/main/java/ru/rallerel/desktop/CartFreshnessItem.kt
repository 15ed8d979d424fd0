/*
 * Value record of an item ID, its state and its change strings, compared field by field.
 */
package ru.rallerel.desktop

internal data class CartFreshnessItem(
    val itemID: String,
    val state: String,
    val changes: List<String>,
)
