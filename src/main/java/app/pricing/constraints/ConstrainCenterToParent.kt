package app.pricing.constraints

import r3.e_2
import r3.u_2
import r3.z_2

/**
 * Links the top, start and end of an element to its parent.
 */
object ConstrainCenterToParent : (e_2) -> Unit {

    /**
     * Stateless singleton, so one shared instance can be passed wherever this constraint block is
     * needed.
     */
    override fun invoke(constrainAs: e_2) {
        applyConstraints(constrainAs)
    }

    /**
     * Same three links as ConstrainEdgesToParent; change both together or the two will diverge.
     */
    private fun applyConstraints(constrainAs: e_2) {
        // top to the parent's top, start and end to the parent's start and end
        u_2.a_2.a(constrainAs.k(), constrainAs.i().e(), 0.0f, 0.0f, 6, null)
        z_2.a_2.a(constrainAs.j(), constrainAs.i().d(), 0.0f, 0.0f, 6, null)
        z_2.a_2.a(constrainAs.g(), constrainAs.i().b(), 0.0f, 0.0f, 6, null)
    }
}
