/*
 * Submits a supplier request through FeedbackSubmitAction, with plain state holders as the form's
 * fields, against the stub feedback transport. It sends once with empty text and once with text.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import ru.rallerel.StubBench
import ru.rallerel.core.feedback.FeedbackCategory
import ru.rallerel.core.feedback.FeedbackDraft
import kotlin.test.Test
import kotlin.test.assertEquals

class FeedbackTest {
    @Test
    fun `a supplier request gets its number and empties the form, a message without text keeps it`(): Unit = StubBench().use { bench ->
        val status = mutableStateOf<String?>(null)
        // There are nine holders in all, counting the supplier name below; each starts filled so
        // that clearing them can be seen.
        val text = List(3) { mutableStateOf("typed") }
        val supplierName = mutableStateOf("Поставщик")
        val supplier = List(5) { mutableStateOf("typed") }
        fun send(message: String) = runBlocking {
            val draft = FeedbackDraft(FeedbackCategory.Supplier, "Тема", message, "", "Поставщик", "", "", true, "", "", "")
            FeedbackSubmitAction(
                bench.app.feedbackTransport, draft, status, text[0], text[1], text[2], mutableStateOf(FeedbackCategory.Supplier),
                supplierName, supplier[0], supplier[1], mutableStateOf(true), supplier[2], supplier[3], supplier[4], mutableStateOf(true),
            )(this)
        }
        // An empty message is refused before sending and must leave the form, including the
        // supplier name, as it was.
        send("")
        assertEquals("Укажите тему и текст обращения.", status.value)
        assertEquals("Поставщик", supplierName.value)
        send("Подключите поставщика")
        assertEquals("Обращение отправлено. № 1", status.value)
        assertEquals(List(9) { "" }, (text + supplier + supplierName).map { it.value })
    }
}
