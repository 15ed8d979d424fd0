package ru.rallerel.desktop

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.rememberDialogState

/** The frame every dialog of the window shares: a titled, scrollable window with a close button. */
@Composable
internal fun RalleRelDialog(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    DialogWindow(onCloseRequest = onClose, title = title, state = rememberDialogState(width = 900.dp, height = 700.dp)) {
        MaterialTheme {
            Surface(Modifier.fillMaxSize()) {
                Column(Modifier.padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(title, style = MaterialTheme.typography.titleLarge)
                    content()
                    TextButton(onClick = onClose) { Text("Закрыть") }
                }
            }
        }
    }
}
