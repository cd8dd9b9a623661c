package cancelflow

import r3.e_2
import r3.u_2
import app.theme4.Dimens

internal object TitleAlignmentConstraint : (e_2) -> Unit {
  override fun invoke(constrainAs: e_2) {
    constrainTitle(constrainAs)
  }

  private fun constrainTitle(constrainAs: e_2) {
    // Centers horizontally in the parent with the default bias.
    e_2.c(constrainAs, constrainAs.i(), 0f, 2, null)
    // Mask 4 applies item spacing as the margin, and the 0f after it is left at its default.
    u_2.a_2.a(constrainAs.f(), constrainAs.i()
            .a(), Dimens.getItemSpacing(), 0f, 4, null)
  }
}
