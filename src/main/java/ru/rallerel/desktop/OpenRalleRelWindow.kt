package ru.rallerel.desktop

import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.*
import ru.rallerel.windows.WindowsApplication

/** Opens the program's window on the given parts and returns when it is closed. */
fun openRalleRelWindow(app: WindowsApplication) = application {
    Window(onCloseRequest = ::exitApplication, title = "RalleRel", state = rememberWindowState(width = 1280.dp, height = 800.dp)) {
        RalleRelWindowContent(app)
    }
}
