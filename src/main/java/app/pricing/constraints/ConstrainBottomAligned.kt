package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2

/**
 * Links the bottom of an element to an anchor element and centers it horizontally in the parent.
 *
 * @param anchor The anchor reference to constrain to.
 * @param compact Selects the bottom margin.
 */
class ConstrainBottomAligned(
    private val anchor: f_2,
    private val compact: Boolean
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * compact picks Dimens.defaultSpacing, otherwise Dimens.alternateBottomSpacing; these match
     * ConstrainVisibleStart but are measured from the anchor, not the parent.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(
            constrainAs.f(),
            anchor.e(),
            if (compact)
                Dimens.defaultSpacing else Dimens.alternateBottomSpacing,
            0.0f,
            4,
            null
        )

        e_2.c(
            constrainAs, constrainAs.i(), 0.0f, 2, null
        )

        constrainAs.t(s_2.a_5.a())
    }
}
