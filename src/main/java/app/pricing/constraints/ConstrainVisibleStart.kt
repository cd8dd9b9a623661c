package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.s_2
import r3.u_2

/**
 * Links the bottom of an element to its parent's bottom and centers it horizontally in the parent.
 *
 * @param atStart Selects the bottom margin.
 */
class ConstrainVisibleStart(private val atStart: Boolean) :
    (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * atStart only chooses the bottom margin: true gives Dimens.defaultSpacing, false gives
     * Dimens.alternateBottomSpacing.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(
            constrainAs.f(),
            constrainAs.i().a(),
            if (atStart)
                Dimens.defaultSpacing else Dimens.alternateBottomSpacing,
            0.0f,
            4,
            null
        )

        e_2.c(
            constrainAs, constrainAs.i(), 0.0f, 2, null
        )

        // ConstrainBottomAligned makes this same call, so keep the two in step.
        constrainAs.t(s_2.a_5.a())
    }
}
