package ru.rallerel.core.feedback

/** The number the feedback server gave a message, for the user to quote later. */
data class FeedbackReceipt(val id: String)
