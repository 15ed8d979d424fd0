/*
 * Checks two supplier settings against the stubs. Saving the TradeSoft and Autoliga accounts
 * reports whether the Autoliga password works and empties both password fields either way. A
 * supplier switched off is stored and left out of later searches.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import ru.rallerel.StubBench
import kotlin.test.Test
import kotlin.test.assertEquals

class SuppliersSettingsTest {
    @Test
    fun `the Autoliga check answers for right and wrong passwords and empties the password fields`(): Unit = StubBench().use { bench ->
        val tradeSoftPassword = mutableStateOf("x")
        val autoligaPassword = mutableStateOf("y")
        fun check(password: String) = runBlocking {
            saveTradeSoftAndAutoligaCredentials(bench.app, "demo", "demo-pass", "demo", password, tradeSoftPassword, autoligaPassword)
        }
        assertEquals("Autoliga подключена через TradeSoft.", check("demo-pass"))
        assertEquals("Autoliga: Неверный логин или пароль поставщика.", check("wrong"))
        assertEquals("" to "", tradeSoftPassword.value to autoligaPassword.value)
    }

    @Test
    fun `a supplier switched off stays off after a restart and is not searched`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        bench.app.setSupplierEnabled("autopiter", false)
        // The search runs on a new start, so the switch must come from stored preferences, not
        // from memory.
        val offers = runBlocking { bench.start().search("W712").offers }
        assertEquals(setOf("autoeuro", "autoliga"), offers.map { it.supplierID }.toSet())
    }
}
