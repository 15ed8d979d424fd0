package ru.rallerel.core.suppliers.tradesoft

/** TradeSoft's own account, and the partner (Autoliga) account that TradeSoft signs in with. */
data class TradeSoftCredentials(
    val username: String,
    val password: String,
    val partnerLogin: String,
    val partnerPassword: String,
)
