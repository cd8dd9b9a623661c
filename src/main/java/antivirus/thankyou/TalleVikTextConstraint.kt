/*
 * Centers an element horizontally in the parent and places its bottom spacing12 above the top of
 * the reference it is built with; the screen passes the button.
 */
package antivirus.thankyou

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens as LayoutDimens

class TalleVikTextConstraint(
    private val itemTop: ConstrainedLayoutReference,
) :
    (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            bottom.linkTo(itemTop.top, LayoutDimens.spacing12)
        }
    }
}
