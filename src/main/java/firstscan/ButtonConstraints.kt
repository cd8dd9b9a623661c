/*
 * Constraint block that centers a composable horizontally in its parent and pins its bottom above
 * the given reference.
 */
package firstscan

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens

class ButtonConstraints(private val contentRef: ConstrainedLayoutReference) : Function1<ConstrainScope, Unit> {
    override operator fun invoke(constrain: ConstrainScope) {
        with(constrain) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            // The itemSpacing margin leaves a fixed gap between this bottom edge and the
            // reference's top.
            bottom.linkTo(contentRef.top, margin = Dimens.itemSpacing)
        }
    }
}
