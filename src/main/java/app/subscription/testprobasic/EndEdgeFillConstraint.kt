package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2

/**
 * Anchors a child to a reference element, centered on the parent, with a fixed dimension.
 * The margin depends on [collapsedState].
 */
private class EndEdgeFillConstraint(
    private val reference: f_2,
    private val collapsedState: Boolean
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // collapsedState true gives defaultSpacing and false gives secondarySpacing.
            u_2.a_2.a(f(), reference.e(), if (collapsedState) Dimens.defaultSpacing else Dimens.secondarySpacing, 0.0f, 4, null)
            e_2.c(this, i(), 0.0f, 2, null)
            // EndEdgeConstraint lacks this t(...) step, so the two classes are not
            // interchangeable.
            t(s_2.a_5.a())
        }
    }
}
