/*
 * Coroutine body that sends one feedback draft through the HTTP transport and then updates the
 * form's shared states. On success it shows the receipt number and clears the common fields, and
 * it also clears the supplier fields when the category is Supplier. On failure it shows the error
 * text, and in both cases it ends submitting.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.rallerel.core.feedback.FeedbackCategory
import ru.rallerel.core.feedback.FeedbackDraft
import ru.rallerel.core.feedback.HTTPFeedbackTransport

internal class FeedbackSubmitAction(
    private val transport: HTTPFeedbackTransport,
    private val draft: FeedbackDraft,
    private val statusState: MutableState<String?>,
    private val subjectState: MutableState<String>,
    private val messageState: MutableState<String>,
    private val contactState: MutableState<String>,
    private val categoryState: MutableState<FeedbackCategory>,
    private val supplierNameState: MutableState<String>,
    private val supplierWebsiteState: MutableState<String>,
    private val supplierRegionState: MutableState<String>,
    private val supplierHasAccountState: MutableState<Boolean>,
    private val supplierIntegrationInfoState: MutableState<String>,
    private val supplierDocumentationURLState: MutableState<String>,
    private val supplierIntegrationContactState: MutableState<String>,
    private val isSubmittingState: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The draft was fixed when this instance was built, so edits to the form states during
            // sending do not change what is sent.
            val receipt = transport.submit(draft)
            statusState.value = "Обращение отправлено. № ${receipt.id}"
            subjectState.value = ""
            messageState.value = ""
            contactState.value = ""
            // The category is read after sending, so the supplier fields are cleared according to
            // the category selected at that moment.
            if (categoryState.value == FeedbackCategory.Supplier) {
                supplierNameState.value = ""
                supplierWebsiteState.value = ""
                supplierRegionState.value = ""
                supplierHasAccountState.value = false
                supplierIntegrationInfoState.value = ""
                supplierDocumentationURLState.value = ""
                supplierIntegrationContactState.value = ""
            }
        } catch (error: Exception) {
            // Only Exception is caught here. A missing message falls back to the default text.
            statusState.value = error.message ?: "Не удалось отправить обращение."
        } finally {
            // Submitting is reset whether sending succeeded or failed.
            isSubmittingState.value = false
        }
    }
}
