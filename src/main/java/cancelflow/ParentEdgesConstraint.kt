package cancelflow

import r3.e_2
import r3.u_2
import r3.z_2

/**
 * Has no state, so one shared instance serves every caller and needs no remembering.
 */
internal object ParentEdgesConstraint : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainToParentEdges(constrainAs)
  }

  // Links top, start and end to the parent; mask 6 leaves both margins at their defaults.
  private fun constrainToParentEdges(constrainAs: e_2) {
    u_2.a_2.a(constrainAs.k(), constrainAs.i()
            .e(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.j(), constrainAs.i()
            .d(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.g(), constrainAs.i()
            .b(), 0f, 0f, 6, null)
  }
}
