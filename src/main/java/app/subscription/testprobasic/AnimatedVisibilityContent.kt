/*
 * Each invoke shows the held snackbarState using constants, p2 and a fixed 48, with p1 as
 * receiver.
 */
package app.subscription.testprobasic

import app.constants.ConstantsImpl
import app.dialog.showSnackbar
import app.theme4.SnackbarState
import f1.k_2
import x40.n_2
import y.e_2

private class AnimatedVisibilityContent(
    private val snackbarState: SnackbarState,
    private val constants: ConstantsImpl
) : n_2<e_2, k_2, Int, Unit> {
    override fun invoke(p1: e_2, p2: k_2, p3: Int) {
        with(p1) {
            // Q before the snackbar call and P after it each run only when their own I() check
            // returns true.
            if (f1.n_2.I()) {
                f1.n_2.Q(
                    1104684634, p3, -1,
                    "com.jaldatra.presentation.testprobasic.TestProBasicSubscriptionScreen.<anonymous>.<anonymous> (TestProBasic.kt:497)"
                )
            }
            snackbarState.showSnackbar(constants, p2, 48)
            if (f1.n_2.I()) {
                f1.n_2.P()
            }
        }
    }
}
