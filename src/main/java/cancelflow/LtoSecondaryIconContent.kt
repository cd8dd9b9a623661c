/*
 * Shows the ltoSecondaryLabel string through AlignedText in the theme's secondary text colour. It
 * mirrors LtoPrimaryIconContent apart from the resource id. When the incoming flags allow
 * skipping, nothing is composed.
 */
package cancelflow

import f1.k_2
import layout.j0_2
import m3.j_2
import app.res.ResourceIds
import theme.AppTheme
import unnamed.AlignedText
import w2.a_2
import w2.h_2
import x40.n_2

internal class LtoSecondaryIconContent(
  private val theme: AppTheme
) : n_2<j0_2, k_2, Int, Unit> {
  override fun invoke(
    scope: j0_2,
    composer: k_2,
    i: Int
  ) {
    renderSecondaryIcon(composer, i)
  }

  private fun renderSecondaryIcon(composer: k_2, i: Int) {
    // Nothing changed and the composer may skip this group.
    if ((i and 0x11) == 16 && composer.i()) {
      // The early return comes before n_2.Q, keeping Q and P paired.
      composer.L()
      return
    }
    if (f1.n_2.I()) {
      f1.n_2.Q(-372436338, i, -1,
        "com.jaldatra.presentation.cancelflow.NewLTOScreenInternal.<anonymous>.<anonymous>.<anonymous> (NewLTOScreen.kt:478)")
    }
    // Only the resource id differs from the primary variant.
    AlignedText(
      h_2.b(ResourceIds.ltoSecondaryLabel, composer, 0),
      a_2.a(theme.getSecondaryTextColor(), composer, 0),
      0L, 0L, null, null, 0L, j_2.b.a(), 0, 0,
      null, composer, 0, 0, 1916
    )
    if (f1.n_2.I()) {
      f1.n_2.P()
    }
  }
}
