/*
 * Drives the cart through the same actions the dialog uses and checks the results through a fresh
 * start or the shared state holders. Both tests first save the demo accounts so every supplier
 * stub answers, then fill the cart with every offer found for OC90.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import ru.rallerel.StubBench
import ru.rallerel.core.cart.SupplierCartGroup
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.*

class CartTest {
    @Test
    fun `cart changes are kept across a restart`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        val offers = runBlocking { bench.app.search("OC90").offers }
        offers.forEach(bench.app.cart::add)
        val first = offers.first { it.supplierID == "autoeuro" }
        val onChanged = {}
        // Actions are addressed by supplier id and offer id joined by a colon, the same key the
        // freshness results use.
        CartIncrementAction(bench.app, onChanged)("autoeuro:${first.offerID}")
        CartDecrementAction(bench.app, onChanged)("autoeuro:ae-oc90-2")
        CartRemoveAction(bench.app, onChanged)("autopiter:ap-oc90-1")
        // Removing a supplier needs only its id; the group is passed with no items.
        CartRemoveSupplierAction(bench.app, SupplierCartGroup("autoliga", emptyList()), onChanged)()
        // Reading the cart from a new start shows that each change was stored, not only held in
        // memory.
        val restarted = bench.start().cart
        assertEquals(listOf("autoeuro"), restarted.groups.map { it.supplierID })
        assertEquals(mapOf("ae-oc90-1" to 2, "ae-oc90-2" to 1), restarted.groups.single().items.associate { it.offer.offerID to it.quantity })
        assertTrue(restarted.contains(first))
    }

    @Test
    fun `the freshness check marks changed and missing items, and a failed check can be retried`(): Unit = StubBench().use { bench ->
        bench.saveDemoAccounts()
        runBlocking { bench.app.search("OC90").offers }.forEach(bench.app.cart::add)
        // Editing the offers copy changes one AutoEuro price, removes ae-oc90-2 by renaming it,
        // and changes a second price. The next check then meets changed, missing and unchanged
        // items.
        bench.offersFile.writeText(
            bench.offersFile.readText().replace("\"price\":512.4", "\"price\":530").replace("ae-oc90-2", "gone")
                .replace("\"price\":479.5", "\"price\":480"),
        )
        val results = mutableStateOf(emptyMap<String, List<CartFreshnessItem>>())
        val error = mutableStateOf<String?>(null)
        // checking starts at a supplier id to model a check in progress; after the failing check
        // it must be back to null.
        val checking = mutableStateOf<String?>("autoeuro")
        runBlocking {
            bench.app.cart.groups.forEach { CartDialogRevalidateGroup(it, bench.app, results, error, checking)(this) }
        }
        assertEquals(
            listOf(
                CartFreshnessItem("autoeuro:ae-oc90-1", "Изменилось", listOf("Цена: 512.40 → 530.00")),
                CartFreshnessItem("autoeuro:ae-oc90-2", "Недоступно", emptyList()),
            ),
            results.value["autoeuro"],
        )
        assertEquals(listOf("Актуально"), results.value["autopiter"]?.map { it.state })
        assertEquals(listOf("Актуально", "Изменилось"), results.value["autoliga"]?.map { it.state })
        // A wrong key makes the AutoEuro check fail, which must set the error and clear checking
        // so the user can retry.
        bench.app.credentialStore.save("autoeuro-api-key", "wrong")
        checking.value = "autoeuro"
        runBlocking { CartDialogRevalidateGroup(bench.app.cart.groups.first(), bench.app, results, error, checking)(this) }
        assertEquals("Неверный ключ API.", error.value)
        assertNull(checking.value)
    }
}
