package scanning.screen

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import app.ui.interactive.InteractiveElements
import design.AppListHolder
import theme.AppTheme

internal class AnimatedVisibilityContent(
    private val appList: AppListHolder,
    private val appTheme: AppTheme
) {
    /**
     * Content for an animated visibility block; shows appList's current message as a notification
     * snackbar.
     */
    @Composable
    fun content(visibilityScope: AnimatedVisibilityScope) {
        InteractiveElements.NotificationSnackbar(appList.message(), appTheme)
    }
}
