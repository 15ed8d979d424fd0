package ru.rallerel.core.license

/** Whether the website payment of one transaction has been paid. */
data class RobokassaPaymentStatusResponse(val paid: Boolean)
