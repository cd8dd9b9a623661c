package scanning.screen

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

internal object ConstrainAllEdges : Function1<ConstrainScope, Unit> {
    override fun invoke(
        p1: ConstrainScope
    ) {
        p1.top.linkTo(p1.parent.top)
        p1.start.linkTo(p1.parent.start)
        p1.end.linkTo(p1.parent.end)
        // Width stretches between the start and end links; no bottom link is set.
        p1.width = Dimension.fillToConstraints
    }
}
