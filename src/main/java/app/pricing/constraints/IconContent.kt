/*
 * Draws a vector icon tinted with the constants' icon tint. The invoke call ignores the change
 * mask and passes only the composer on to the private content step.
 */
package app.pricing.constraints

import app.constants.ConstantsImpl
import c1.g0_2
import f1.k_2
import graphics.vector.d_2
import w2.i_2
import z1.o1_2

class IconContent(private val constants: ConstantsImpl) : (k_2, Int) -> Unit {

    override fun invoke(composer: k_2, changed: Int) {
        content(composer)
    }

    private fun content(composer: k_2) {
        // icon loaded from a vector resource
        g0_2.b(
            i_2.b(d_2.k, constants.getIconTint(), composer, 6),
            null,
            null,
            o1_2.b.f(),
            composer,
            3120,
            4
        )
    }
}
