/*
 * Runs the search panel in a Compose UI test against the stub servers with the demo accounts
 * saved. The first test breaks the AutoEuro key, so one supplier fails while the others still show
 * their offers. It also replaces the clipboard so a double-clicked price can be read back. The
 * second test checks that Enter in the field starts the same search.
 */
package ru.rallerel.desktop

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import ru.rallerel.StubBench
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class SearchPanelTest {
    @Test
    fun `the button searches every supplier, a failing one keeps the others' offers, a price copies on double click`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        bench.app.credentialStore.save("autoeuro-api-key", "wrong-key")
        val copied = mutableListOf<String>()
        // Records copied text instead of touching the system clipboard; getText is not needed for
        // these checks.
        val clipboard = object : ClipboardManager {
            override fun getText(): AnnotatedString? = null
            override fun setText(annotatedString: AnnotatedString) { copied += annotatedString.text }
        }
        runComposeUiTest {
            // 10.0 gives the 10 % markup seen in the shown prices, so 495.90 × 1.10 = 545.49.
            setContent { CompositionLocalProvider(LocalClipboardManager provides clipboard) { SearchPanel(bench.app, 10.0, 1f, 1f, 0, onCartChanged = {}) } }
            // Clicking with an empty field must only ask for an article, without searching.
            onNodeWithText("Найти").performClick()
            onNodeWithText("Введите артикул.").assertExists()
            onNodeWithTag("article").performTextInput("oc90")
            onNodeWithText("Найти").performClick()
            // Supplier answers arrive asynchronously, so the test waits for the result line before
            // checking prices.
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Найдено", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // Autopiter 495.90 and both Autoliga offers with a 10 % markup; AutoEuro refused the key.
            onNodeWithText("545.49").assertExists()
            onNodeWithText("583.00").assertExists()
            onNodeWithText("527.45").assertExists()
            onNodeWithText("AutoEuro: Неверный ключ API.", substring = true).assertExists()
            onNodeWithText("545.49").performMouseInput { doubleClick() }
            waitForIdle()
            assertEquals(listOf("545.49"), copied)
        }
    }

    @Test
    fun `Enter in the article field searches too`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        runComposeUiTest {
            // A zero markup here, so the price is shown just as the supplier gives it.
            setContent { SearchPanel(bench.app, 0.0, 1f, 1f, 0, onCartChanged = {}) }
            onNodeWithTag("article").performTextInput("W712")
            onNodeWithTag("article").performKeyInput { pressKey(Key.Enter) }
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Найдено предложений: 4.")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("389.00").assertExists()
        }
    }
}
