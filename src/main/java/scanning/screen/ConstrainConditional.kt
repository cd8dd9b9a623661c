package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as ThemeSpacing

internal class ConstrainConditional(
    private val retryShown: Boolean,
    private val retry: ConstrainedLayoutReference,
    private val stop: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        // retryShown picks which reference the bottom anchors to; both use the same dp16 gap, only
        // the anchor differs.
        if (retryShown) {
            scope.bottom.linkTo(retry.top, ThemeSpacing.dp16())
        } else {
            scope.bottom.linkTo(stop.top, ThemeSpacing.dp16())
        }
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
