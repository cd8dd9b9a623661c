/*
 * Builds a block that ties k() to ref.a() with row spacing and links j() and g() to d() and b() of
 * constrainAs.i().
 */
package cancelflow

import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2
import r3.z_2
import app.theme4.Dimens

internal class StartAnchoredConstraint(
  private val ref: f_2
) : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainStartAnchored(constrainAs)
  }

  private fun constrainStartAnchored(constrainAs: e_2) {
    u_2.a_2.a(constrainAs.k(), ref.a(), Dimens.getRowSpacing(), 0f, 4, null)
    z_2.a_2.a(constrainAs.j(), constrainAs.i()
            .d(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.g(), constrainAs.i()
            .b(), 0f, 0f, 6, null)
    // This final call is the only difference from StartAnchoredPlainConstraint.
    constrainAs.t(s_2.a_5.a())
  }
}
