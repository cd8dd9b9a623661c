/*
 * Loads the version string on the IO dispatcher, then writes it to the clipboard as plain
 * annotated text.
 */
package app.settings.screen

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

suspend fun SettingsViewModel.copyToClipboardCoroutine(
    clipboardManager: ClipboardManager) {
   val data = settingsLoadCoroutine()
    clipboardManager.setText(
        AnnotatedString(
            text = data
        ),
    )
}
