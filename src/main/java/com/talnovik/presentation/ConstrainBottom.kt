/*
 * A single stateless function object that, on an e_2, passes its own g().a() and
 * DimenTokens.tokenDpQ to d().a().
 */
package com.talnovik.presentation

import animations.DimenTokens
import w2.e_2

internal data object ConstrainBottom : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) = constrainAs.applyConstraints()

    private fun e_2.applyConstraints() {
        d().a(g().a(), DimenTokens.tokenDpQ)
    }
}
