/*
 * Builds a constraint block from two references. A single e_2.q call ties anchors d() and b() of
 * constrainAs.i() to ref.a() and ref2.e(). The call applies edge spacing on both sides plus item
 * spacing, and s_2.a_5.a() is applied last.
 */
package cancelflow

import r3.e_2
import r3.f_2
import r3.i_2
import r3.s_2
import app.theme4.Dimens

internal class CenteredChainConstraint(
  private val ref: f_2,
  private val ref2: f_2
) : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainCenteredChain(constrainAs)
  }

  private fun constrainCenteredChain(constrainAs: e_2) {
      // Both local anchors come from the same constrainAs.i(); only the paired targets differ
      // between the two references.
      val startAnchor: i_2.c_2 = constrainAs.i().d()
      val endAnchor: i_2.c_2 = constrainAs.i().b()
      val startMargin = Dimens.getEdgeSpacing()
      val endMargin = Dimens.getEdgeSpacing()
      // Mask 7968 keeps the top margin, gone margins and horizontal bias at their defaults.
      e_2.q(constrainAs,
        startAnchor, ref.a(),
      endAnchor, ref2.e(),
              startMargin, 0f,
              endMargin, Dimens.getItemSpacing(),
              0f,0f,0f,0f,0f, 1f,
              7968, null)
    // This runs after the e_2.q call, on the same scope.
    constrainAs.t(s_2.a_5.a())
  }
}
