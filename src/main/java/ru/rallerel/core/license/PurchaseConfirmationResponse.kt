package ru.rallerel.core.license

/** The purchase the server recorded for a paid transaction; activation needs its id. */
data class PurchaseConfirmationResponse(val purchaseId: String)
