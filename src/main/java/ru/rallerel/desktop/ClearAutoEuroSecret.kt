/*
 * Resets the Compose-held AutoEuro secret to an empty string.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState

internal fun clearAutoEuroSecret(
    autoEuroSecret: MutableState<String>,
) {
    autoEuroSecret.value = ""
}
