/*
 * Shows the message held in the shared SnackbarState as a NotificationSnackbar inside an
 * AnimatedVisibility block, so the enclosing animation decides when it appears or leaves.
 */
package app.chat2

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.ui.interactive.NotificationSnackbar
import theme.AppTheme

// Animated content for notification snackbar
class AnimatedVisibilityContent(private val state: SnackbarState, private val theme: AppTheme) {
    @Composable
    fun AnimatedVisibilityScope.composeVisibleContent() {
        // fillMaxWidth comes before padding, so the snackbar spans the whole width while its
        // content is inset by Dimens.dp16 on the left and right.
        NotificationSnackbar(
            notification = state.message,
            theme = theme,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.dp16)
        )
    }
}
