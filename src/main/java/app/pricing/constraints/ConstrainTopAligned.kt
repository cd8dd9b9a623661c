package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2

/**
 * Links the bottom of an element to an anchor element and centers it horizontally in the parent.
 *
 * @param anchor The anchor reference to constrain to.
 * @param wide Selects the bottom margin.
 */
class ConstrainTopAligned(
    private val anchor: f_2,
    private val wide: Boolean
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * wide picks Dimens.topAlignedSpacing, otherwise Dimens.defaultSpacing; it is the bottom that
     * is linked to the anchor.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(
            constrainAs.f(),
            anchor.e(),
            if (wide)
                Dimens.topAlignedSpacing else Dimens.defaultSpacing,
            0.0f,
            4,
            null
        )

        e_2.c(
            constrainAs, constrainAs.i(), 0.0f, 2, null
        )
    }
}
