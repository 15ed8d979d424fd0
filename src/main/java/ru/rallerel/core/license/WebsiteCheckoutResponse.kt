package ru.rallerel.core.license

/**
 * A new website checkout: the transaction to poll and the Robokassa form that the browser must
 * post to start the payment.
 */
data class WebsiteCheckoutResponse(
    val transactionId: String,
    val formAction: String,
    val formFields: Map<String, String>,
)
