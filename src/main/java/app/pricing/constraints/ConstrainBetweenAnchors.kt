package app.pricing.constraints

import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2

/**
 * Places an element vertically between two anchors and centers it horizontally in the parent.
 *
 * @param startAnchor The reference the top is linked to.
 * @param endAnchor The reference the bottom is linked to.
 */
class ConstrainBetweenAnchors(
    private val startAnchor: f_2,
    private val endAnchor: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * The top follows startAnchor and the bottom follows endAnchor, so startAnchor should sit
     * above endAnchor to leave room.
     */
    private fun applyConstraints(constrainAs: e_2) {
        e_2.c(
            constrainAs, constrainAs.i(), 0.0f, 2, null
        )

        u_2.a_2.a(
            constrainAs.k(), startAnchor.e(), 0.0f, 0.0f, 6, null
        )

        u_2.a_2.a(
            constrainAs.f(), endAnchor.a(), 0.0f, 0.0f, 6, null
        )

        // b() goes to t and a() to r; the bottom-aligned classes pass only a() to t.
        val presets = s_2.a_5
        constrainAs.t(presets.b())
        constrainAs.r(presets.a())
    }
}
