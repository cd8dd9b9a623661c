package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2

/**
 * Anchors a child to a reference element with a fixed margin, centered on the parent.
 */
private class StartEdgeConstraint(
    private val reference: f_2
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // The margin is always startEdgeSpacing; there is no flag to switch it.
            u_2.a_2.a(f(), reference.e(), Dimens.startEdgeSpacing, 0.0f, 4, null)
            e_2.c(this, i(), 0.0f, 2, null)
        }
    }
}
