/*
 * Singleton constraint block that centers a composable horizontally and anchors its bottom to the
 * parent's bottom, inset by bottomSpacing.
 */
package firstscan

import androidx.constraintlayout.compose.ConstrainScope
import app.theme4.Dimens

object CenteredConstraints : Function1<ConstrainScope, Unit> {
    override operator fun invoke(constrain: ConstrainScope) {
        with(constrain) {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(parent.bottom, margin = Dimens.bottomSpacing)
        }
    }
}
