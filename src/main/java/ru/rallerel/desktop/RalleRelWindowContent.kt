package ru.rallerel.desktop

import androidx.compose.foundation.layout.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.rallerel.core.license.LicenseApiResult
import ru.rallerel.windows.WindowsApplication

/**
 * The window: the access check runs at start and again after any licence change; the search
 * panel shows only while access is granted, the licence panel otherwise.
 */
@Composable
internal fun RalleRelWindowContent(app: WindowsApplication) {
    val access = remember { mutableStateOf<LicenseApiResult<Any>?>(null) }
    val accessRun = remember { mutableIntStateOf(0) }
    val cartVersion = remember { mutableIntStateOf(0) }
    val dialog = remember { mutableStateOf<String?>(null) }
    val settings = remember {
        AppSettings.entries.associateWith { mutableStateOf(app.persistenceStore.readDouble(it.key) ?: it.default) }
    }
    LaunchedEffect(accessRun.intValue) { access.value = withContext(Dispatchers.IO, AppCheckAccess(app)) }
    val onCartChanged: () -> Unit = { cartVersion.intValue++ }
    MaterialTheme {
        Surface {
            Column {
                Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { dialog.value = "cart" }) {
                        Text("Корзина (${remember(cartVersion.intValue) { app.cart.groups.sumOf { it.items.size } }})")
                    }
                    OutlinedButton(onClick = { dialog.value = "settings" }) { Text("Поставщики и настройки") }
                    OutlinedButton(onClick = { dialog.value = "feedback" }) { Text("Обратная связь") }
                }
                when (val result = access.value) {
                    null -> Text("Проверка лицензии…", Modifier.padding(16.dp))
                    is LicenseApiResult.Success -> SearchPanel(
                        app,
                        markupPercent = settings.getValue(AppSettings.MARKUP_PERCENT).value,
                        tableScale = settings.getValue(AppSettings.TABLE_SCALE).value.toFloat(),
                        textScale = settings.getValue(AppSettings.TEXT_SCALE).value.toFloat(),
                        cartVersion = cartVersion.intValue,
                        onCartChanged = onCartChanged,
                    )
                    else -> LicensePanel(app, result, onAccessChanged = { accessRun.intValue++ })
                }
            }
            val onClose = { dialog.value = null }
            when (dialog.value) {
                "cart" -> CartDialog(app, cartVersion.intValue, onCartChanged, onClose)
                "settings" -> SettingsDialog(app, settings, onClose)
                "feedback" -> FeedbackDialog(app, onClose)
            }
        }
    }
}
