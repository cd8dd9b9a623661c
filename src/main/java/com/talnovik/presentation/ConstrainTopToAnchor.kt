/*
 * Passes the receiver's g().e() to i().a() together with anchor.unwrapPaddingValue, which is read
 * again on every invocation, not once at construction.
 */
package com.talnovik.presentation

import s0.p3_2
import t2.h_2
import w2.e_2

internal class ConstrainTopToAnchor(
    private val anchor: p3_2<h_2>,
) : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) = constrainAs.applyConstraints()

    private fun e_2.applyConstraints() {
        i().a(g().e(), anchor.unwrapPaddingValue)
    }
}
