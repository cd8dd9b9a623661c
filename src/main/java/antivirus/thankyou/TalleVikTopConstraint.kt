/*
 * Centers an element horizontally in the parent and vertically between the parent's top and the
 * top of the given reference, which the screen sets to the snackbar.
 */
package antivirus.thankyou

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

class TalleVikTopConstraint(
    private val itemTop: ConstrainedLayoutReference,
) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            top.linkTo(parent.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(itemTop.top)
        }
    }
}
