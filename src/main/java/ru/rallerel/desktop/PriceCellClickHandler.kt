/*
 * Pointer-input handler for a price cell that puts the given display text on the clipboard as an
 * AnnotatedString.
 */
package ru.rallerel.desktop

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class PriceCellClickHandler(
    private val clipboard: ClipboardManager,
    private val displayNumber: String,
) : PointerInputEventHandler {
    // Copies the displayed number on double tap.
    override suspend fun PointerInputScope.invoke() {
        // Only onDoubleTap is set, so single taps and long presses do nothing here. Detection runs
        // until the pointer-input coroutine is cancelled.
        detectTapGestures(
            onDoubleTap = {
                clipboard.setText(AnnotatedString(displayNumber))
            },
        )
    }
}
