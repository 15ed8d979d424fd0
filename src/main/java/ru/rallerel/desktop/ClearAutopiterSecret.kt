/*
 * Resets the Compose-held Autopiter secret to an empty string.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState

internal fun clearAutopiterSecret(
    autopiterSecret: MutableState<String>,
) {
    autopiterSecret.value = ""
}
