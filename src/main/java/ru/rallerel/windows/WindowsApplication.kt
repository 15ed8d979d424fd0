package ru.rallerel.windows

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import ru.rallerel.core.cart.*
import ru.rallerel.core.feedback.HTTPFeedbackTransport
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.core.license.SupplierContactResponse
import ru.rallerel.core.offers.SupplierOffer
import ru.rallerel.core.offers.SupplierSearchResult
import ru.rallerel.core.orders.autoeuro.AutoEuroRevalidationState
import ru.rallerel.core.orders.autopiter.AutopiterRevalidationState
import ru.rallerel.core.suppliers.autoeuro.AutoEuroClient
import ru.rallerel.core.suppliers.autopiter.AutopiterClient
import ru.rallerel.core.suppliers.tradesoft.*
import ru.rallerel.windows.autoliga.AutoligaPortalSearch
import ru.rallerel.windows.autoliga.toSupplierOffer
import ru.rallerel.windows.credentials.*
import ru.rallerel.windows.license.*
import ru.rallerel.windows.persistence.WindowsPersistenceStore

/**
 * Creates and holds the program's parts on Windows. Every server address is a system property
 * whose default is the real server, so a test bench can point each one elsewhere.
 */
class WindowsApplication(
    val credentialStore: WindowsCredentialStore = WindowsCredentialStore(),
    val persistenceStore: WindowsPersistenceStore = WindowsPersistenceStore(),
) {
    private val http = HttpClient(CIO) { engine { requestTimeout = 60_000 } }
    private val device = WindowsDeviceIdentityProvider(credentialStore)
    private val verifier = WindowsAccessDecisionVerifier()
    private val licenseServer = LicenseServerClient(http, setting("rallerel.license.url", "https://license.rallerel.ru"), device)
    private val autoEuroCredentials = WindowsAutoEuroCredentialSource(credentialStore)
    private val autopiterCredentials = WindowsAutopiterCredentialSource(credentialStore)
    private val autoEuro = AutoEuroClient(http, setting("rallerel.autoeuro.url", "https://api.autoeuro.ru"), autoEuroCredentials)
    private val autopiter = AutopiterClient(http, setting("rallerel.autopiter.url", "https://api.autopiter.ru"), autopiterCredentials)
    private val tradeSoft = TradeSoftClient(
        http,
        setting("rallerel.tradesoft.url", "https://service.tradesoft.ru/3.0/"),
        WindowsTradeSoftCredentialSource(credentialStore),
    )
    private val autoligaPortal = AutoligaPortalSearch(http, setting("rallerel.autoliga.url", "https://autoliga.ru"))

    val licenseManagement = WindowsLicenseManagement(licenseServer, device, verifier)
    val developerLicense = WindowsDeveloperLicense(licenseServer, device, verifier, credentialStore)
    val cart = Cart(persistenceStore)
    val feedbackTransport = HTTPFeedbackTransport(http, setting("rallerel.feedback.url", "https://feedback.rallerel.ru"))

    /** A valid developer entitlement opens access without asking the server; otherwise its signed decision counts. */
    suspend fun checkAccess(): LicenseApiResult<Any> =
        developerLicense.validEntitlement()?.let { LicenseApiResult.Success(it) } ?: licenseManagement.checkAccess()

    /** Registers a supplier whose credentials were just saved with the licence server for this device. */
    suspend fun connectSupplier(supplierID: String): LicenseApiResult<SupplierContactResponse> =
        licenseManagement.registerSupplier(supplierID)

    suspend fun checkAutoligaConnection(): AutoligaConnectionCheck = tradeSoft.checkAutoligaConnection()

    fun isSupplierEnabled(supplierID: String): Boolean = persistenceStore.readBoolean(enabledKey(supplierID)) ?: true

    fun setSupplierEnabled(supplierID: String, enabled: Boolean) = persistenceStore.writeBoolean(enabledKey(supplierID), enabled)

    /**
     * Searches every supplier that is switched on and has credentials, all at once. A supplier
     * that fails is reported by itself and the others' offers are kept.
     */
    suspend fun search(article: String): SupplierSearchResult = coroutineScope {
        val searches = buildMap<String, suspend () -> List<SupplierOffer>> {
            if (isSupplierEnabled("autoeuro") && autoEuroCredentials.apiKey() != null) put("autoeuro") { autoEuro.search(article) }
            if (isSupplierEnabled("autopiter") && autopiterCredentials.credentials() != null) put("autopiter") { autopiter.search(article) }
            val autoliga = autoligaAccount()
            if (isSupplierEnabled("autoliga") && autoliga != null) {
                put("autoliga") {
                    autoligaPortal.searchWithCredentials(article, "", autoliga.first, autoliga.second).mapNotNull { it.toSupplierOffer() }
                }
            }
        }.mapValues { (_, search) -> async { runCatching { search() } } }
        val results = searches.mapValues { it.value.await() }
        SupplierSearchResult(
            offers = results.values.flatMap { it.getOrDefault(emptyList()) },
            failures = results.mapNotNull { (id, result) ->
                result.exceptionOrNull()?.let { id to (it.message ?: it.javaClass.simpleName) }
            }.toMap(),
        )
    }

    suspend fun revalidateAutoEuroCart(items: List<CartItem>) = items.map {
        revalidateCartItem(it, autoEuro.search(it.offer.article), AutoEuroRevalidationState.Current, AutoEuroRevalidationState.Changed, AutoEuroRevalidationState.Unavailable)
    }

    suspend fun revalidateAutopiterCart(items: List<CartItem>) = items.map {
        revalidateCartItem(it, autopiter.search(it.offer.article), AutopiterRevalidationState.Current, AutopiterRevalidationState.Changed, AutopiterRevalidationState.Unavailable)
    }

    /** Signs in to the portal once and looks every item up with that session. */
    suspend fun revalidateAutoligaCart(items: List<CartItem>): List<CartItemRevalidation<AutoligaRevalidationState>> {
        val (login, password) = autoligaAccount() ?: error("Логин и пароль Autoliga не заданы.")
        val cookie = autoligaPortal.login(login, password)
        return items.map {
            val offers = autoligaPortal.search(it.offer.article, it.offer.brand, cookie).mapNotNull { offer -> offer.toSupplierOffer() }
            revalidateCartItem(it, offers, AutoligaRevalidationState.Current, AutoligaRevalidationState.Changed, AutoligaRevalidationState.Unavailable)
        }
    }

    private fun autoligaAccount(): Pair<String, String>? {
        val login = credentialStore.read(WindowsCredentialStore.AUTOLIGA_LOGIN) ?: return null
        val password = credentialStore.read(WindowsCredentialStore.AUTOLIGA_PASSWORD) ?: return null
        return (login to password).takeIf { login.isNotBlank() && password.isNotBlank() }
    }

    private fun enabledKey(supplierID: String) = "RalleRel.Supplier.$supplierID.enabled"

    private fun setting(name: String, default: String): String = System.getProperty(name) ?: default
}
