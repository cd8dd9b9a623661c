package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2
import r3.z_2

/**
 * Links the bottom of an element to an anchor element and its start and end to the parent.
 *
 * @param anchor The anchor reference to constrain to.
 * @param atEnd Selects the bottom margin.
 */
class ConstrainAlignedEnd(private val anchor: f_2, private val atEnd: Boolean) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * atEnd selects the bottom margin: Dimens.alignedSpacing when true,
     * Dimens.alternateAlignedSpacing when false.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(
            constrainAs.f(),
            anchor.e(),
            if (atEnd) Dimens.alignedSpacing else Dimens.alternateAlignedSpacing,
            0.0f,
            4,
            null
        )

        // Start and end go to the parent rather than the anchor, so horizontal placement ignores
        // the anchor.
        z_2.a_2.a(constrainAs.j(), constrainAs.i().d(), 0.0f, 0.0f, 6, null)

        z_2.a_2.a(constrainAs.g(), constrainAs.i().b(), 0.0f, 0.0f, 6, null)
    }
}
