/*
 * Keeps one remembered state per form field and shows the supplier fields only for the Supplier
 * category. On send it copies every field into a FeedbackDraft and launches FeedbackSubmitAction
 * with the transport, the draft and the field states.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import kotlinx.coroutines.launch
import ru.rallerel.core.feedback.FeedbackCategory
import ru.rallerel.core.feedback.FeedbackDraft
import ru.rallerel.windows.WindowsApplication

/** A message to the developers; asking for a new supplier adds the fields they need to judge it. */
@Composable
internal fun FeedbackDialog(app: WindowsApplication, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Shown above the categories when not null; this function only hands it on to
    // FeedbackSubmitAction.
    val status = remember { mutableStateOf<String?>(null) }
    // The form opens on Question, the first category.
    val category = remember { mutableStateOf(FeedbackCategory.Question) }
    val subject = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val contact = remember { mutableStateOf("") }
    val supplierName = remember { mutableStateOf("") }
    val supplierWebsite = remember { mutableStateOf("") }
    val supplierRegion = remember { mutableStateOf("") }
    val supplierHasAccount = remember { mutableStateOf(false) }
    val supplierIntegrationInfo = remember { mutableStateOf("") }
    val supplierDocumentationURL = remember { mutableStateOf("") }
    val supplierIntegrationContact = remember { mutableStateOf("") }
    // This function only ever sets it to true; the state is passed on to FeedbackSubmitAction.
    val isSubmitting = remember { mutableStateOf(false) }
    RalleRelDialog("Обратная связь", onClose) {
        status.value?.let { Text(it) }
        // One radio button per category, in enum order; exactly one is selected, the one equal to
        // the state.
        FeedbackCategory.entries.forEach { option ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = category.value == option, onClick = { category.value = option })
                Text(option.title)
            }
        }
        // Subject, message and contact show for every category.
        LabeledField("Тема", subject)
        LabeledField("Сообщение", message)
        LabeledField("Как с вами связаться", contact)
        // Leaving Supplier only hides these fields: their values stay in state and are still sent
        // in the draft.
        if (category.value == FeedbackCategory.Supplier) {
            LabeledField("Поставщик", supplierName)
            LabeledField("Сайт поставщика", supplierWebsite)
            LabeledField("Регион", supplierRegion)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox writes straight into the state, and the draft sends it as a
                // boolean.
                Checkbox(checked = supplierHasAccount.value, onCheckedChange = { supplierHasAccount.value = it })
                Text("У меня есть учётная запись у поставщика")
            }
            LabeledField("Что известно об интеграции", supplierIntegrationInfo)
            LabeledField("Ссылка на документацию API", supplierDocumentationURL)
            LabeledField("Контакт по интеграции", supplierIntegrationContact)
        }
        // The flag is raised before launching, and the draft copies the current values at the
        // moment of the click, so edits made while sending do not change what is sent.
        Button(
            enabled = !isSubmitting.value,
            onClick = {
                isSubmitting.value = true
                val draft = FeedbackDraft(
                    category.value, subject.value, message.value, contact.value, supplierName.value, supplierWebsite.value,
                    supplierRegion.value, supplierHasAccount.value, supplierIntegrationInfo.value, supplierDocumentationURL.value,
                    supplierIntegrationContact.value,
                )
                scope.launch(
                    block = FeedbackSubmitAction(
                        app.feedbackTransport, draft, status, subject, message, contact, category, supplierName, supplierWebsite,
                        supplierRegion, supplierHasAccount, supplierIntegrationInfo, supplierDocumentationURL,
                        supplierIntegrationContact, isSubmitting,
                    ),
                )
            },
        ) { Text(if (isSubmitting.value) "Отправка…" else "Отправить") }
    }
}
