package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as ThemeSpacing

internal class ConstrainConditional(
    private val condition: Boolean,
    private val first: ConstrainedLayoutReference,
    private val second: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        // condition picks which reference the bottom anchors to; both use the same dp16 gap, only
        // the anchor differs.
        if (condition) {
            p1.bottom.linkTo(first.top, ThemeSpacing.dp16())
        } else {
            p1.bottom.linkTo(second.top, ThemeSpacing.dp16())
        }
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
    }
}
