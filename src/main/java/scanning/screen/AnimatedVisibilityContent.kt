/*
 * Supplies composable content that shows a NotificationSnackbar with the message taken from the
 * held SnackbarState, styled by the held AppTheme.
 */
package scanning.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import theme.AppTheme

internal class AnimatedVisibilityContent(
    private val appList: SnackbarState,
    private val appTheme: AppTheme
) {
    @Composable
    fun content(visibilityScope: AnimatedVisibilityScope) {
        NotificationSnackbar(appList.message, appTheme)
    }
}
