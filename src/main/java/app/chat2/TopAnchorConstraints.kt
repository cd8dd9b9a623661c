package app.chat2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens

// Places the element below the parent's top and above the anchor, centered horizontally
class TopAnchorConstraints(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * Both vertical edges are linked and height is left as is, so the element sits between the
     * parent's top plus dp12 and the anchor's top minus dp22.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top, margin = Dimens.dp12)
        bottom.linkTo(anchor.top, margin = Dimens.dp22)
        centerHorizontallyTo(parent)
    }
}
