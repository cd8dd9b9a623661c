/*
 * Renders a snackbar notification as the body of a three-argument lambda. It shows the current
 * snackbar message in the given theme. Its modifier comes from constraints.d, which gets the ref
 * and a stored TitleAlignmentConstraint block. That result then passes through q_2.m with
 * Dimens.getItemSpacing() as its fourth float.
 */
package cancelflow

import androidx.compose.foundation.layout.q_2
import app.ui.interactive.InteractiveElements
import f1.k_2
import r3.f_2
import r3.l_2
import theme.AppTheme
import app.theme4.Dimens
import app.theme4.SnackbarState
import x40.n_2
import y.e_2

internal class AnimatedTitleContent(
  private val snackbar: SnackbarState,
  private val theme: AppTheme,
  private val constraints: l_2,
  private val ref: f_2
) : n_2<e_2, k_2, Int, Unit> {
  override fun invoke(
    scope: e_2,
    composer: k_2,
    i: Int
  ) {
    renderAnimatedTitle(composer, i)
  }

  @Suppress("UNCHECKED_CAST")
  private fun renderAnimatedTitle(composer: k_2, i: Int) {
    if (f1.n_2.I()) {
      f1.n_2.Q(-756132402, i, -1,
        "com.jaldatra.presentation.cancelflow.NewLTOScreenInternal.<anonymous>.<anonymous> (NewLTOScreen.kt:487)")
    }
    // The message is read on every run, so each recomposition shows whatever snackbar holds at
    // that moment.
    val s = snackbar.getMessage()
    // The constraint block is remembered across recompositions.
    var cached = composer.B()
    // Only the first pass finds the empty sentinel and stores the singleton. Later passes read the
    // stored object back instead of writing again.
    if (cached === k_2.a.a()) {
      cached = TitleAlignmentConstraint
      composer.s(cached)
    }
    InteractiveElements.NotificationSnackbar(
      s,
      theme,
      0L,
      q_2.m(constraints.d(s1.l_2.a_5, ref, cached as (r3.e_2) -> Unit), 0f, 0f, 0f, Dimens.getItemSpacing(), 7, null),
      null,
      null,
      composer,
      0,
      52
    )
    if (f1.n_2.I()) {
      f1.n_2.P()
    }
  }
}
