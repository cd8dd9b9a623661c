/*
 * Builds a block that ties f() to ref.e() with item spacing, links j() and g() to d() and b() of
 * constrainAs.i(), then applies s_2.a_5.a().
 */
package cancelflow

import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2
import r3.z_2
import app.theme4.Dimens

internal class TopAnchoredConstraint(
  private val ref: f_2
) : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainTopAnchored(constrainAs)
  }

  private fun constrainTopAnchored(constrainAs: e_2) {
    // Item spacing here is the only difference from TopAnchoredFillConstraint.
    u_2.a_2.a(constrainAs.f(), ref.e(), Dimens.getItemSpacing(), 0f, 4, null)
    z_2.a_2.a(constrainAs.j(), constrainAs.i()
            .d(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.g(), constrainAs.i()
            .b(), 0f, 0f, 6, null)
    constrainAs.t(s_2.a_5.a())
  }
}
