/*
 * Used as a constrainAs block, it links only the bottom edge, Dimens.dp22 above the anchor's top.
 */
package app.chat2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens

// Keeps the element's bottom above the anchor
class EndAnchorConstraints(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        bottom.linkTo(anchor.top, margin = Dimens.dp22)
    }
}
