/*
 * Checks the article and sets the loading flag on the caller's thread, then launches a coroutine
 * that calls WindowsApplication.search on the IO dispatcher and writes offers and messages back to
 * the given states.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.*
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.windows.WindowsApplication

/**
 * The search behind both the button and Enter. A blank article sends nothing; a search already
 * running is not started twice. Suppliers that failed are named in the status line while the
 * offers of the others are shown.
 */
internal fun appSearch(
    scope: CoroutineScope,
    articleState: MutableState<String>,
    isLoadingState: MutableState<Boolean>,
    startupPendingState: MutableState<Boolean>,
    offersState: MutableState<List<SupplierOffer>>,
    showingAllOffersState: MutableState<Boolean>,
    errorMessageState: MutableState<String?>,
    statusMessageState: MutableState<String>,
    ralleRel: WindowsApplication,
) {
    val article = articleState.value.trim()
    if (article.isEmpty()) {
        errorMessageState.value = "Введите артикул."
        return
    }
    // The flag is checked and set before launching, so a second trigger during a running search
    // returns here.
    if (isLoadingState.value) return
    isLoadingState.value = true
    errorMessageState.value = null
    statusMessageState.value = "Поиск $article…"
    scope.launch {
        try {
            val result = withContext(Dispatchers.IO) { ralleRel.search(article) }
            offersState.value = result.offers
            // Resets the show-all switch for the new result.
            showingAllOffersState.value = false
            // Each failure becomes the supplier's title followed by its message; two failures read
            // as A: x; B: y.
            val failures = result.failures.entries.joinToString("; ") { (id, message) -> "${supplierTitle(id)}: $message" }
            statusMessageState.value = "Найдено предложений: ${result.offers.size}." +
                (if (result.failures.isEmpty()) "" else " Ошибки: $failures")
            // Only when nothing failed, since a failure already explains an empty list.
            if (result.offers.isEmpty() && result.failures.isEmpty()) {
                errorMessageState.value = "Ничего не найдено. Проверьте, что поставщики подключены и включены."
            }
        } catch (error: Exception) {
            errorMessageState.value = error.message ?: "Поиск не удался."
        } finally {
            // Runs on success and on error alike, so the check above does not block the next
            // search.
            isLoadingState.value = false
            startupPendingState.value = false
        }
    }
}
