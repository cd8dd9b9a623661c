package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2

/**
 * Anchors a child to a reference element with a margin chosen by [fallback],
 * centered on the parent.
 */
private class EndEdgeConstraint(
    private val reference: f_2,
    private val fallback: Boolean
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // fallback true gives endEdgeSpacing and false gives defaultSpacing; the other steps
            // do not depend on the flag.
            u_2.a_2.a(f(), reference.e(), if (fallback) Dimens.endEdgeSpacing else Dimens.defaultSpacing, 0.0f, 4, null)
            e_2.c(this, i(), 0.0f, 2, null)
        }
    }
}
