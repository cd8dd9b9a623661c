/*
 * A single stateless function object that, on an e_2, passes its own g().e() and
 * DimenTokens.tokenDpQ to i().a().
 */
package com.talnovik.presentation

import animations.DimenTokens
import w2.e_2

internal data object ConstrainTop : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) = constrainAs.applyConstraints()

    private fun e_2.applyConstraints() {
        i().a(g().e(), DimenTokens.tokenDpQ)
    }
}
