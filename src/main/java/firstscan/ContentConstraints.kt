/*
 * Constraint block that fills the parent's width and spans vertically from the parent's top down
 * to the given reference's top.
 */
package firstscan

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class ContentConstraints(private val appBarRef: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(constrain: ConstrainScope) {
        with(constrain) {
            top.linkTo(parent.top)
            // Ending at the reference's top keeps this region from overlapping the element below
            // it.
            bottom.linkTo(appBarRef.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
        }
    }
}
