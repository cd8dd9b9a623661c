package app.chat2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension
import app.theme4.Dimens

// Fills the width between the parent's top and the anchor's top, centered horizontally
class BottomAnchorConstraints(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * centerHorizontallyTo links start and end to the parent, so fillToConstraints makes the
     * element as wide as the parent.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top, margin = Dimens.dp36)
        bottom.linkTo(anchor.top, margin = Dimens.dp16)
        width = Dimension.fillToConstraints
        centerHorizontallyTo(parent)
    }
}
