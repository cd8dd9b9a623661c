package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2

/**
 * Links the bottom of an element to an anchor element and centers it horizontally in the parent.
 *
 * @param anchor The anchor reference to constrain against.
 */
class ConstrainToAnchor(private val anchor: f_2) :
    (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * The margin is always Dimens.anchorSpacing; no flag selects another value here.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(
            constrainAs.f(), anchor.e(), Dimens.anchorSpacing, 0.0f, 4, null
        )

        // Centering uses the parent, not the anchor, so the element need not line up with the
        // anchor's sides.
        e_2.c(
            constrainAs, constrainAs.i(), 0.0f, 2, null
        )
    }
}
