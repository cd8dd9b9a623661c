/*
 * Shows the ltoButtonLabel string through ButtonText in the theme's button text colour. The
 * lambda's scope argument is not read. When the incoming flags allow skipping, it returns before
 * composing anything.
 */
package cancelflow

import f1.k_2
import layout.j0_2
import app.res.ResourceIds
import androidx.compose.ui.Modifier
import theme.AppTheme
import unnamed.ButtonText
import w2.a_2
import w2.h_2
import x40.n_2

internal class LtoButtonLabelContent(
  private val theme: AppTheme
) : n_2<j0_2, k_2, Int, Unit> {
  override fun invoke(
    scope: j0_2,
    composer: k_2,
    i: Int
  ) {
    renderButtonLabel(composer, i)
  }

  private fun renderButtonLabel(composer: k_2, i: Int) {
    // Nothing changed and the composer may skip this group.
    if ((i and 0x11) == 16 && composer.i()) {
      // The early return comes before n_2.Q, so the matching n_2.P below is never reached without
      // it.
      composer.L()
      return
    }
    if (f1.n_2.I()) {
      f1.n_2.Q(-117186189, i, -1,
        "com.jaldatra.presentation.cancelflow.NewLTOScreenInternal.<anonymous>.<anonymous> (NewLTOScreen.kt:451)")
    }
    // The text comes from h_2.b on the resource id, and the colour from a_2.a on
    // theme.getButtonTextColor(). Modifier.a_5 is passed in.
    ButtonText(
      h_2.b(ResourceIds.ltoButtonLabel, composer, 0),
      a_2.a(theme.getButtonTextColor(), composer, 0),
      0L, 0L, null, null, 0L, 0, 0, 0, Modifier.a_5, composer,
      0, 6, 1020
    )
    if (f1.n_2.I()) {
      f1.n_2.P()
    }
  }
}
