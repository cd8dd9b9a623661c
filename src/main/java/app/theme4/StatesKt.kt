/*
 * Hides a shown snackbar by asking the view model to clear it after two seconds.
 */
package app.theme4

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import app.base.BaseViewModel
import kotlinx.coroutines.delay

@Composable
fun UpdateSnackbar(snackbar: SnackbarState, viewmodel: BaseViewModel) {
    // A new state restarts the timer and cancels any pending clear.
    LaunchedEffect(snackbar) {
        if (snackbar.show) {
            delay(2000)
            viewmodel.clearSnackbar()
        }
    }
}
