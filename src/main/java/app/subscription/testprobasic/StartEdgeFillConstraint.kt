package app.subscription.testprobasic

import app.theme4.Dimens
import r3.e_2
import r3.s_2
import r3.u_2

/**
 * Anchors a child to the parent, centered on it, with a fixed dimension.
 * The margin depends on [isTrailing].
 */
private class StartEdgeFillConstraint(
    private val isTrailing: Boolean
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            // Anchors to the parent's i().a() instead of a reference, so no sibling is needed;
            // isTrailing true gives defaultSpacing.
            u_2.a_2.a(f(), i().a(), if (isTrailing) Dimens.defaultSpacing else Dimens.secondarySpacing, 0.0f, 4, null)
            e_2.c(this, i(), 0.0f, 2, null)
            t(s_2.a_5.a())
        }
    }
}
