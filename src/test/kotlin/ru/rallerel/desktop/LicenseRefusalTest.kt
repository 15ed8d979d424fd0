/*
 * Runs the licence panel's helpers against the stub licence server, which refuses every request.
 * It checks the message each helper shows and that nothing is kept: no pending payment, no
 * requested flag, no developer entitlement. The second test covers connecting AutoEuro, where the
 * key is saved even though registration is refused.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import ru.rallerel.StubBench
import ru.rallerel.core.license.EmailRecoveryOperation
import ru.rallerel.core.license.LicenseApiResult
import kotlin.test.*

/** The licence stub refuses everything: each licence action must show that refusal and keep no state. */
class LicenseRefusalTest {
    @Test
    fun `every licence action shows the server's refusal`(): Unit = StubBench().use { bench ->
        val app = bench.app
        runBlocking {
            assertEquals(LicenseApiResult.Rejected(403, "Лицензия для этого устройства не найдена."), AppCheckAccess(app)(this))
            val pending = mutableStateOf<String?>(null)
            assertEquals(
                "Не удалось создать оплату (422): Укажите email для оплаты.",
                checkoutPayment(app, mutableStateOf(" ")) { pending.value = it },
            )
            assertEquals(null, app.credentialStore.read("license-pending-robokassa-v1"))
            val requested = mutableStateOf(false)
            val refused = "(403): Тестовый сервер отклоняет запрос."
            assertEquals("Не удалось отправить код $refused", requestRecoveryCodeStatus(app, mutableStateOf("a@b.ru"), requested))
            assertFalse(requested.value)
            val operation = mutableStateOf(EmailRecoveryOperation.TRANSFER)
            assertEquals("Сервер отказал $refused", recoverByEmailStatus(app, mutableStateOf("a@b.ru"), mutableStateOf("1"), operation))
            // The developer code request throws instead of returning a message, so the test reads
            // the exception's text.
            assertEquals("Сервер отказал $refused", assertFailsWith<IllegalStateException> { developerCodeRequest(app, mutableStateOf(false)) }.message)
            assertFalse(hasDeveloperEntitlement(app))
        }
    }

    @Test
    fun `a supplier key is kept, its field emptied, and the registration refusal shown`(): Unit = StubBench().use { bench ->
        val field = mutableStateOf("secret")
        assertEquals(
            "Сервер отказал (403): Тестовый сервер отклоняет запрос.",
            runBlocking { connectAutoEuro(bench.app, " demo-autoeuro-key ", field) },
        )
        assertEquals("", field.value)
        assertEquals("demo-autoeuro-key", bench.start().credentialStore.read("autoeuro-api-key"))
    }
}
