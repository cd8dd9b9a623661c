package app.chat2

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.Dimension

// Stretches the element to the parent's bottom; when enabled it also starts at the parent's top and fills the width
class OptionalTopConstraints(private val enabled: Boolean) : (ConstrainScope) -> Unit {
    /**
     * Only the width is set to fill. Height keeps its default, so when both edges are linked the
     * element is placed between them.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        if (enabled) {
            top.linkTo(parent.top)
            width = Dimension.fillToConstraints
        }
        bottom.linkTo(parent.bottom)
        centerHorizontallyTo(parent)
    }
}
