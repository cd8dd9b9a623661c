/*
 * Anchors an element to the parent's bottom with a bottomSpacing margin and stretches it to the
 * parent's full width.
 */
package antivirus.thankyou

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension
import app.theme4.Dimens as LayoutDimens

object TalleVikEndConstraint : (ConstrainScope) -> Unit {
    override fun invoke(constrainScope: ConstrainScope) {
        constrainScope.apply {
            bottom.linkTo(parent.bottom, LayoutDimens.bottomSpacing)
            width = Dimension.matchParent
        }
    }
}
