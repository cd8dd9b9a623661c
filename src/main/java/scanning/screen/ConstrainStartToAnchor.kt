/*
 * Constraint block that centers an element horizontally in the parent and sets its bottom a dp16
 * gap above the anchor's top, with no top link.
 */
package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as ThemeSpacing

internal class ConstrainStartToAnchor(
    private val anchor: ConstrainedLayoutReference
) : Function1<ConstrainScope, Unit> {
    override fun invoke(scope: ConstrainScope) {
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.bottom.linkTo(anchor.top, ThemeSpacing.dp16())
    }
}
