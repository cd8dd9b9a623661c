/*
 * A shared constraint block that pins an element to the parent's top, start and end and stretches
 * its width to fill those constraints.
 */
package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ConstrainAllEdges : Function1<ConstrainScope, Unit> {
    override fun invoke(
        scope: ConstrainScope
    ) {
        scope.top.linkTo(scope.parent.top)
        scope.start.linkTo(scope.parent.start)
        scope.end.linkTo(scope.parent.end)
        scope.width = Dimension.fillToConstraints
    }
}
