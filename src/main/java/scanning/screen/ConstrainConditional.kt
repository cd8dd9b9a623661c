package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as ThemeSpacing

internal class ConstrainConditional(
    private val condition: Boolean,
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        // condition picks which reference the bottom anchors to; both use the same dp16 gap, only
        // the anchor differs.
        if (condition) {
            scope.bottom.linkTo(first.top, ThemeSpacing.dp16())
        } else {
            scope.bottom.linkTo(second.top, ThemeSpacing.dp16())
        }
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
    }
}
