/*
 * Lets each licence button turn a suspend call that returns text into a status message, run on the
 * IO dispatcher.
 */
package ru.rallerel.desktop

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.*

/**
 * Runs a server action away from the window's thread and shows its message, or the message of
 * what it threw, in the status line.
 */
internal fun launchAction(scope: CoroutineScope, status: MutableState<String>, action: suspend () -> String): Job =
    scope.launch(Dispatchers.IO) {
        status.value = try {
            runLicenseAction(action)
        } catch (error: Exception) {
            // An exception without a message shows its class name instead.
            error.message ?: error.javaClass.simpleName
        }
    }
