/*
 * Every button hands launchAction a call that returns a status text. A pending website payment id,
 * read from the credential store or set after checkout, keys an effect that polls until the
 * payment is confirmed and then reports the access change.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.*
import ru.rallerel.core.license.EmailRecoveryOperation
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

/** How often a pending website payment is asked about. */
private const val PAYMENT_POLL_MILLIS = 15_000L

/**
 * Shown while access is not granted: why, and every way to a licence. A payment left pending by
 * an earlier run is picked up again at start.
 */
@Composable
internal fun LicensePanel(app: WindowsApplication, access: LicenseApiResult<Any>, onAccessChanged: () -> Unit) {
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf("") }
    val paymentStatus = remember { mutableStateOf("") }
    val purchaseEmail = remember { mutableStateOf("") }
    // Read once when the panel first composes; an id left by an earlier run starts polling at once
    // through the effect below.
    val pendingPayment = remember { mutableStateOf(app.credentialStore.read("license-pending-robokassa-v1")) }
    val recoveryEmail = remember { mutableStateOf("") }
    val recoveryCode = remember { mutableStateOf("") }
    val recoveryCodeRequested = remember { mutableStateOf(false) }
    val recoveryOperation = remember { mutableStateOf(EmailRecoveryOperation.RESTORE) }
    val developerCode = remember { mutableStateOf("") }
    val developerCodeRequested = remember { mutableStateOf(false) }
    val developerActive = remember { mutableStateOf(false) }
    // Runs once, off the window's thread, to show whether the developer right is already active.
    LaunchedEffect(Unit) { developerActive.value = withContext(Dispatchers.IO) { hasDeveloperEntitlement(app) } }
    // Keyed by the pending id: a new id cancels any running poll and starts one for it, and a null
    // id returns at once.
    LaunchedEffect(pendingPayment.value) {
        val transactionId = pendingPayment.value ?: return@LaunchedEffect
        // Loops while pollWebsitePayment returns false, pausing 15 seconds between asks; the loop
        // ends when the panel leaves composition.
        while (!withContext(Dispatchers.IO) { pollWebsitePayment(app, transactionId, paymentStatus) }) delay(PAYMENT_POLL_MILLIS)
        // Clearing the id hides the pending line and re-keys this effect, whose next run returns
        // at once.
        pendingPayment.value = null
        onAccessChanged()
    }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Доступ к поиску закрыт", style = MaterialTheme.typography.titleLarge)
        Text(licenseStatus(access), Modifier.testTag("access"), color = MaterialTheme.colorScheme.error)
        if (status.value.isNotEmpty()) Text(status.value, Modifier.testTag("licenseStatus"))
        Text("Покупка лицензии", style = MaterialTheme.typography.titleMedium)
        LabeledField("Email для чека", purchaseEmail)
        // The callback stores the id that checkout hands it, which starts the polling effect.
        Button(onClick = { launchAction(scope, status) { checkoutPayment(app, purchaseEmail) { pendingPayment.value = it } } }) {
            Text("Оплатить на сайте")
        }
        // Shown only while an id is pending, followed by the latest poll text.
        pendingPayment.value?.let { Text("Ожидается оплата № $it. ${paymentStatus.value}") }
        Text("Восстановление по email", style = MaterialTheme.typography.titleMedium)
        LabeledField("Email покупки", recoveryEmail)
        // The flag handed to the call also picks the button label, switching to the resend wording
        // once it is set.
        Button(onClick = { launchAction(scope, status) { requestRecoveryCodeStatus(app, recoveryEmail, recoveryCodeRequested) } }) {
            Text(if (recoveryCodeRequested.value) "Отправить код ещё раз" else "Получить код")
        }
        LabeledField("Код из письма", recoveryCode)
        EmailRecoveryOperation.entries.forEach { operation ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = recoveryOperation.value == operation, onClick = { recoveryOperation.value = operation })
                Text(operation.title)
            }
        }
        Button(onClick = { launchAction(scope, status) { recoverByEmailStatus(app, recoveryEmail, recoveryCode, recoveryOperation) } }) {
            Text("Восстановить")
        }
        Text("Право DEVELOPER", style = MaterialTheme.typography.titleMedium)
        if (developerActive.value) Text("Право DEVELOPER действует на этом устройстве.")
        // The requested flag is handed to the call and, once set, shows the note below.
        Button(onClick = { launchAction(scope, status) { developerCodeRequest(app, developerCodeRequested) } }) { Text("Запросить код") }
        if (developerCodeRequested.value) Text("Код запрошен.")
        LabeledField("Код DEVELOPER", developerCode)
        Button(
            onClick = {
                launchAction(scope, status) {
                    // onAccessChanged runs after whatever text the confirmation returns, but not
                    // when the call throws.
                    developerCodeConfirmation(app, developerCode, developerActive).also { onAccessChanged() }
                }
            },
        ) { Text("Подтвердить код") }
    }
}
