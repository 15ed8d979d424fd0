package ru.rallerel.core.feedback

/** What the feedback form holds when it is sent; the supplier fields matter only for Supplier. */
data class FeedbackDraft(
    val category: FeedbackCategory,
    val subject: String,
    val message: String,
    val contact: String,
    val supplierName: String,
    val supplierWebsite: String,
    val supplierRegion: String,
    val supplierHasAccount: Boolean,
    val supplierIntegrationInfo: String,
    val supplierDocumentationURL: String,
    val supplierIntegrationContact: String,
)
