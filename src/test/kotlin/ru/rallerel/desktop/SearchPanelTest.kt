package ru.rallerel.desktop

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.*
import androidx.compose.ui.test.v2.runComposeUiTest
import ru.rallerel.StubBench
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class SearchPanelTest {
    @Test
    fun `the button searches every supplier and a failing one keeps the others' offers`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        bench.app.credentialStore.save("autoeuro-api-key", "wrong-key")
        runComposeUiTest {
            setContent { SearchPanel(bench.app, 10.0, 1f, 1f, 0, onCartChanged = {}) }
            onNodeWithText("Найти").performClick()
            onNodeWithText("Введите артикул.").assertExists()
            onNodeWithTag("article").performTextInput("oc90")
            onNodeWithText("Найти").performClick()
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Найдено", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            // Autopiter 495.90 and both Autoliga offers with a 10 % markup; AutoEuro refused the key.
            onNodeWithText("545.49").assertExists()
            onNodeWithText("583.00").assertExists()
            onNodeWithText("527.45").assertExists()
            onNodeWithText("AutoEuro: Неверный ключ API.", substring = true).assertExists()
        }
    }

    @Test
    fun `Enter in the article field searches too`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        runComposeUiTest {
            setContent { SearchPanel(bench.app, 0.0, 1f, 1f, 0, onCartChanged = {}) }
            onNodeWithTag("article").performTextInput("W712")
            onNodeWithTag("article").performKeyInput { pressKey(Key.Enter) }
            waitUntil(timeoutMillis = 20_000) { onAllNodes(hasText("Найдено предложений: 4.")).fetchSemanticsNodes().isNotEmpty() }
            onNodeWithText("389.00").assertExists()
        }
    }
}
