/*
 * Returns k_2.b(l_2.a(0, o_2.f(j()))), with the argument supplying j().
 */
package com.main.presentation

import p2.k_2
import p2.l_2
import p2.o_2

private object ZeroOffsetMapper : (o_2) -> k_2 {
    override fun invoke(it: o_2) = k_2.b(offset(it.j()))
    private fun offset(size: Long) = l_2.a(0, o_2.f(size))
}
