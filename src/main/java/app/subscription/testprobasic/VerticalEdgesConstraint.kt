package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2
import r3.z_2

/**
 * Anchors a child to a reference element and to two edges of the parent.
 * The margin to the reference depends on [fallback].
 */
private class VerticalEdgesConstraint(
    private val reference: f_2,
    private val fallback: Boolean
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // Same body as the Start and End variants; keep all three in step.
            u_2.a_2.a(f(), reference.e(), if (fallback) Dimens.verticalEdgesSpacing else Dimens.secondarySpacing, 0.0f, 4, null)

            z_2.a_2.a(j(), i().d(), 0.0f, 0.0f, 6, null)
            z_2.a_2.a(g(), i().b(), 0.0f, 0.0f, 6, null)
        }
    }
}
