package app.chat2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import app.theme4.Dimens

// Centers the element horizontally and keeps its bottom above the anchor
class CenteredConstraints(private val anchor: ConstrainedLayoutReference) : (ConstrainScope) -> Unit {
    /**
     * No top link is set, so the bottom link alone fixes the vertical position: dp16 above the
     * anchor.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        centerHorizontallyTo(parent)
        bottom.linkTo(anchor.top, margin = Dimens.dp16)
    }
}
