/*
 * Draws the theme's icon resource, tinted with its body text colour, through v0_2.b. When the
 * incoming flags allow skipping, it returns before drawing anything.
 */
package cancelflow

import f1.k_2
import f1.n_2
import graphics.vector.d_2
import theme.AppTheme
import w2.a_2
import w2.i_2
import material.v0_2

internal class HeaderTextContent(
  private val theme: AppTheme
) : (k_2, Int) -> Unit {
  override fun invoke(
    composer: k_2,
    i: Int
  ) {
    renderHeaderText(composer, i)
  }

  private fun renderHeaderText(composer: k_2, i: Int) {
    // Nothing changed and the composer may skip this group.
    if ((i and 3) == 2 && composer.i()) {
      // Returning here also bypasses both n_2.I() checks, so the Q and P calls stay paired.
      composer.L()
      return
    }
    if (n_2.I()) {
      n_2.Q(1276390168, i, -1,
        "com.jaldatra.presentation.cancelflow.NewLTOScreenInternal.<anonymous>.<anonymous>.<anonymous> (NewLTOScreen.kt:329)")
    }
    // The icon resource and colour are read from theme each time this group runs, not cached.
    v0_2.b(
      i_2.b(d_2.k, theme.getIconRes(), composer, 6),
      null,
      null,
      a_2.a(theme.getBodyTextColor(), composer, 0),
      composer,
      48,
      4
    )
    if (n_2.I()) {
      n_2.P()
    }
  }
}
