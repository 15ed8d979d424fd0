package ru.rallerel.core.suppliers.tradesoft

/** The text to show after TradeSoft tried to sign in to Autoliga, whether it could or not. */
data class AutoligaConnectionCheck(
    val message: String,
)
