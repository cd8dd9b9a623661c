package app.chat2

import androidx.constraintlayout.compose.ConstrainScope

// Constraint set that anchors to parent's top
object TopToParentConstraints : (ConstrainScope) -> Unit {
    /**
     * Only the top edge is linked, and no horizontal constraint is set here.
     */
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(parent.top)
    }
}
