/*
 * Maps r_2 to n_2 exactly as LengthConverter does: o_2.a(0, r_2.f(value.j())).
 */
package com.main.presentation

import t2.n_2
import t2.o_2
import t2.r_2

private object PixelLengthConverter : (r_2) -> n_2 {
    override fun invoke(value: r_2): n_2 {
        return n_2.b(o_2.a(0, r_2.f(value.j())))
    }
}
