package ru.rallerel.desktop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import ru.rallerel.windows.WindowsApplication

/**
 * Supplier accounts, supplier switches and the window's settings. Secrets go to the credential
 * store and their fields are emptied; settings are saved as soon as they parse.
 */
@Composable
internal fun SettingsDialog(app: WindowsApplication, settings: Map<AppSettings, MutableState<Double>>, onClose: () -> Unit) {
    val scope = rememberCoroutineScope()
    val status = remember { mutableStateOf("") }
    val autoEuroKey = remember { mutableStateOf("") }
    val autopiterLogin = remember { mutableStateOf(app.credentialStore.read("autopiter-user-id").orEmpty()) }
    val autopiterPassword = remember { mutableStateOf("") }
    val tradeSoftUser = remember { mutableStateOf(app.credentialStore.read("tradesoft-user").orEmpty()) }
    val tradeSoftPassword = remember { mutableStateOf("") }
    val autoligaLogin = remember { mutableStateOf(app.credentialStore.read("autoliga-login").orEmpty()) }
    val autoligaPassword = remember { mutableStateOf("") }
    RalleRelDialog("Поставщики и настройки", onClose) {
        if (status.value.isNotEmpty()) Text(status.value)
        LabeledField("Ключ API AutoEuro", autoEuroKey, secret = true)
        Button(onClick = { launchAction(scope, status) { connectAutoEuro(app, autoEuroKey.value, autoEuroKey) } }) { Text("Подключить AutoEuro") }
        LabeledField("Логин Autopiter", autopiterLogin)
        LabeledField("Пароль Autopiter", autopiterPassword, secret = true)
        Button(onClick = { launchAction(scope, status) { connectAutopiter(app, autopiterLogin.value, autopiterPassword.value, autopiterPassword) } }) {
            Text("Подключить Autopiter")
        }
        LabeledField("Пользователь TradeSoft", tradeSoftUser)
        LabeledField("Пароль TradeSoft", tradeSoftPassword, secret = true)
        LabeledField("Логин Autoliga", autoligaLogin)
        LabeledField("Пароль Autoliga", autoligaPassword, secret = true)
        Button(
            onClick = {
                launchAction(scope, status) {
                    saveTradeSoftAndAutoligaCredentials(
                        app, tradeSoftUser.value, tradeSoftPassword.value, autoligaLogin.value, autoligaPassword.value,
                        tradeSoftPassword, autoligaPassword,
                    )
                }
            },
        ) { Text("Сохранить и проверить Autoliga") }
        listOf("autoeuro", "autopiter", "autoliga").forEach { supplierID ->
            val enabled = remember { mutableStateOf(app.isSupplierEnabled(supplierID)) }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Switch(checked = enabled.value, onCheckedChange = { app.setSupplierEnabled(supplierID, it); enabled.value = it })
                Text("Искать у ${supplierTitle(supplierID)}")
            }
        }
        settings.forEach { (setting, state) ->
            val text = remember { mutableStateOf(state.value.toString()) }
            OutlinedTextField(
                value = text.value,
                onValueChange = { value ->
                    text.value = value
                    value.replace(',', '.').toDoubleOrNull()?.let {
                        state.value = it
                        app.persistenceStore.writeDouble(setting.key, it)
                    }
                },
                label = { Text(setting.title) },
                singleLine = true,
            )
        }
    }
}
