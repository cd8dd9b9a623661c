package app.pricing.constraints

import app.theme4.Dimens
import r3.e_2
import r3.f_2

/**
 * Places an element between the parent's start and end and vertically between two anchors,
 * biased towards the bottom.
 *
 * @param startAnchor The reference the bottom is linked to.
 * @param large Selects the bottom margin.
 * @param endAnchor The reference the top is linked to.
 */
class ConstrainCenterChain(
    private val startAnchor: f_2,
    private val large: Boolean,
    private val endAnchor: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * The names cross: the bottom comes from startAnchor and the top from endAnchor, so swapping
     * the anchors flips the element's vertical range.
     */
    private fun applyConstraints(constrainAs: e_2) {
        val start = constrainAs.i().d()
        val end = constrainAs.i().b()
        val bottom = startAnchor.e()
        // large picks Dimens.chainSpacing, otherwise Dimens.alternateChainSpacing; the top margin
        // is always Dimens.defaultSpacing, and a bias of 1.0 keeps it near the bottom.
        val bottomMargin = if (large) Dimens.chainSpacing else Dimens.alternateChainSpacing

        // start, top, end, bottom, margins, gone margins, horizontal and vertical bias
        e_2.q(
            constrainAs,
            start,
            endAnchor.a(),
            end,
            bottom,
            0.0f,
            Dimens.defaultSpacing,
            0.0f,
            bottomMargin,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            0.0f,
            1.0f,
            8016,
            null
        )
    }
}
