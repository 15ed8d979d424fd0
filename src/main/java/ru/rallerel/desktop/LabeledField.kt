/*
 * Binds a Material 3 outlined text field to a caller's MutableState in both directions.
 */
package ru.rallerel.desktop

import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/** A one-line field bound to a state; a secret is drawn as dots. */
@Composable
internal fun LabeledField(label: String, state: MutableState<String>, secret: Boolean = false) {
    // singleLine keeps the text on one line, and the password transformation changes only how the
    // text is drawn, not the stored value.
    OutlinedTextField(
        value = state.value,
        onValueChange = { state.value = it },
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
    )
}
