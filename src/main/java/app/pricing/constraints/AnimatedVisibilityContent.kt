/*
 * Renders a notification snackbar showing the snackbar state's message as the body of an animated
 * visibility scope. The invoke call ignores the scope and the change mask and passes only the
 * composer on to the private content step.
 */
package app.pricing.constraints

import androidx.compose.foundation.layout.q_2
import androidx.compose.foundation.layout.t_2
import app.constants.ConstantsImpl
import app.theme4.Dimens
import app.theme4.SnackbarState
import app.ui.interactive.InteractiveElements
import f1.k_2
import androidx.compose.ui.Modifier
import x40.n_2
import y.e_2

/**
 * Represents the content of an animated visibility scope.
 *
 * @param snackbar The snackbar state.
 * @param constants The constants instance.
 */
class AnimatedVisibilityContent(
    private val snackbar: SnackbarState,
    private val constants: ConstantsImpl
) : n_2<e_2, k_2, Int, Unit> {

    override fun invoke(scope: e_2, composer: k_2, changed: Int) {
        content(composer)
    }

    private fun content(composer: k_2) {
        // The message, the constants and the composer go to the snackbar, with a modifier built by
        // q_2.i from Dimens.defaultSpacing.
        InteractiveElements.NotificationSnackbar(
            snackbar.message,
            constants,
            0L,
            q_2.i(t_2.h(Modifier.a_5, 0.0f, 1, null), Dimens.defaultSpacing),
            null,
            null,
            composer,
            48,
            52
        )
    }
}
