/*
 * Holds two f_2 values and, when invoked on an e_2 receiver, passes first.a() to i().a(),
 * second.e() to d().a() and t_2.a_5.a() to n().
 */
package com.talnovik.presentation

import w2.e_2
import w2.f_2
import w2.t_2

internal class ConstrainBetween(
    private val first: f_2,
    private val second: f_2,
) : Function1<e_2, Unit> {
    override fun invoke(constrainAs: e_2) = constrainAs.applyConstraints()

    private fun e_2.applyConstraints() {
        i().a(first.a())
        d().a(second.e())
        n(t_2.a_5.a())
    }
}
