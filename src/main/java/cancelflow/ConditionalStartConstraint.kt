/*
 * Builds a constraint block that matches StartAnchoredPlainConstraint except that its k() anchor
 * comes from one of two references.
 */
package cancelflow

import r3.e_2
import r3.f_2
import r3.u_2
import r3.z_2
import app.theme4.Dimens

internal class ConditionalStartConstraint(
  private val showFirst: Boolean,
  private val first: f_2,
  private val second: f_2
) : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainConditionalStart(constrainAs)
  }

  private fun constrainConditionalStart(constrainAs: e_2) {
    // showFirst is fixed at construction. When true, k() is tied to first.a(); when false, to
    // second.a(). Row spacing applies either way.
    u_2.a_2.a(constrainAs.k(),
              ( if (showFirst) first
                else second)
                      .a(), Dimens.getRowSpacing(), 0f, 4, null)
    z_2.a_2.a(constrainAs.j(), constrainAs.i()
            .d(), 0f, 0f, 6, null)
    z_2.a_2.a(constrainAs.g(),
      constrainAs.i().b(), 0f, 0f, 6, null)
  }
}
