/*
 * Composes an icon slot. If the group is not skipped, it loads constants.iconRes through i_2.b
 * with d_2.k and resolves constants.iconColorRes through w2.a_2.a. Then it passes both to g0_2.b.
 */
package app.subscription.testprobasic

import app.constants.ConstantsImpl
import c1.g0_2
import f1.k_2
import f1.n_2
import graphics.vector.d_2
import w2.i_2

private class ContentSlot(
    private val constants: ConstantsImpl
) : (k_2, Int) -> Unit {
    /**
     * Skipping needs the low two bits of p2 to equal 2 and p1.i() to be true. For example, p2 = 6
     * passes, while 7 gives 3 and fails.
     */
    override fun invoke(p1: k_2, p2: Int) {
        // Nothing changed since the last composition: skip this group.
        if ((p2 and 3) == 2 && p1.i()) {
            p1.L()
            // This early return happens before Q, so neither Q nor P runs on a skipped pass.
            return
        }
        if (n_2.I()) {
            n_2.Q(
                1974633694, p2, -1,
                "com.jaldatra.presentation.testprobasic.TestProBasicSubscriptionScreen.<anonymous>.<anonymous>.<anonymous> (TestProBasic.kt:349)"
            )
        }
        g0_2.b(
            i_2.b(d_2.k, constants.iconRes, p1, 6),
            null,
            null,
            w2.a_2.a(constants.iconColorRes, p1, 0),
            p1,
            48,
            4
        )
        if (n_2.I()) {
            n_2.P()
        }
    }
}
