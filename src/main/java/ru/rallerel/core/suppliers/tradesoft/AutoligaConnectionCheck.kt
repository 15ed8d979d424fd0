package ru.rallerel.core.suppliers.tradesoft

/** Whether TradeSoft could sign in to Autoliga, and the text to show either way. */
data class AutoligaConnectionCheck(
    val isConnected: Boolean,
    val message: String,
)
