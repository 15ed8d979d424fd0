/*
 * Blanks both the TradeSoft and Autoliga password states in one call, so neither lingers.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState

internal fun clearTradeSoftAndAutoligaPasswords(
    tradeSoftPassword: MutableState<String>,
    autoligaPassword: MutableState<String>,
) {
    tradeSoftPassword.value = ""
    autoligaPassword.value = ""
}
