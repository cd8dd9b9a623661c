package settings.help

import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the text off the main thread and puts it on the clipboard.
internal suspend fun showMessage(clipboardManager: ClipboardManager, vpn: HelpViewModel) {
    // If loading throws, the exception escapes here and nothing is copied.
    val message = withContext(Dispatchers.IO) {
        vpn.loadMessage()
    }
    // Back on the caller's dispatcher here, not the IO pool.
    clipboardManager.setText(AnnotatedString(message))
}
