/*
 * Supplies one shared constraint block. Two calls pair constrainAs.j() and g() with the d() and
 * b() anchors of constrainAs.i(). A third pairs f() with a() using Dimens.getEdgeSpacing().
 */
package cancelflow

import r3.e_2
import r3.u_2
import r3.z_2
import app.theme4.Dimens

internal object BottomAnchoredConstraint : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainBottomAnchored(constrainAs)
  }

  private fun constrainBottomAnchored(constrainAs: e_2) {
    z_2.a_2.a(constrainAs.j(), constrainAs.i()
            .d(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.g(), constrainAs.i()
            .b(), 0f, 0f, 6, null)
    u_2.a_2.a(constrainAs.f(), constrainAs.i()
            .a(), Dimens.getEdgeSpacing(), 0f, 4, null)
  }
}
