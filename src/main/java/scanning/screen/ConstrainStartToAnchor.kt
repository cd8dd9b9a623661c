package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as ThemeSpacing

internal class ConstrainStartToAnchor(
    private val anchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(p1: ConstrainScope) {
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
        // Same shape as ConstrainEndToAnchor but with a dp16 gap instead of sectionSpacing.
        p1.bottom.linkTo(anchor.top, ThemeSpacing.dp16())
    }
}
