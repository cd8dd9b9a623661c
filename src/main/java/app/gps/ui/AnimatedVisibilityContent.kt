/*
 * Composable body that shows a NotificationSnackbar built from the current snackbar state and the
 * given theme. The message, details and click handler are taken from the snackbar state, and the
 * composer is passed straight through. The modifier stretches the snackbar across the width and
 * insets it by the theme's horizontal padding.
 */
package app.gps.ui

import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.t_2
import components.NotificationSnackbar
import app.theme4.Dimens
import app.theme4.SnackbarState
import f1.k_2
import androidx.compose.ui.Modifier
import theme.AppTheme
import x40.n_2
import y.e_2

internal class AnimatedVisibilityContent(
    private val snackbar: SnackbarState,
    private val theme: AppTheme
) : n_2<e_2, k_2, Int, Unit> {

    override fun invoke(scope: e_2, composer: k_2, changed: Int) {
        if (f1.n_2.I()) {
            f1.n_2.Q(
                2125231008, changed, -1,
                "com.taldezo.mock_gps_impl.presentation.ChangeGpsScreenInternal.<anonymous>.<anonymous> (ChangeGpsScreen.kt:853)"
            )
        }
        // These are read from snackbar on every invoke rather than captured when the object is
        // built.
        val message = snackbar.message
        val details = snackbar.details
        val onClick = snackbar.onClick
        // Full width, padded horizontally
        val modifier = q_2.k(t_2.h(Modifier.a_5, 0f, 1, null), Dimens.horizontalPadding(), 0f, 2, null)
        NotificationSnackbar(message, theme, 0L, modifier, onClick, details, composer, 0, 4)
        if (f1.n_2.I()) {
            f1.n_2.P()
        }
    }
}
