package app.pricing.constraints

import r3.e_2
import r3.u_2
import r3.z_2

/**
 * Links the top, start and end of an element to its parent.
 */
object ConstrainEdgesToParent : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * Identical to ConstrainCenterToParent; keep both in step if either changes.
     */
    private fun applyConstraints(constrainAs: e_2) {
        u_2.a_2.a(constrainAs.k(), constrainAs.i().e(), 0.0f, 0.0f, 6, null)
        z_2.a_2.a(constrainAs.j(), constrainAs.i().d(), 0.0f, 0.0f, 6, null)
        z_2.a_2.a(constrainAs.g(), constrainAs.i().b(), 0.0f, 0.0f, 6, null)
    }
}
