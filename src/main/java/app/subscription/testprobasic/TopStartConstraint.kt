package app.subscription.testprobasic

import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2

/**
 * Places a child between two reference elements, centered on the parent,
 * with both dimensions taken from the dimension companion.
 */
private class TopStartConstraint(
    private val primaryReference: f_2,
    private val fallbackReference: f_2
) : (e_2) -> Unit {
    override fun invoke(p1: e_2) {
        with(p1) {
            e_2.c(this, i(), 0.0f, 2, null)

            // k() goes to primaryReference and f() to fallbackReference; swapping the two
            // references changes the placement.
            u_2.a_2.a(k(), primaryReference.e(), 0.0f, 0.0f, 6, null)
            u_2.a_2.a(f(), fallbackReference.a(), 0.0f, 0.0f, 6, null)

            // t and r take different values, b() and a().
            t(s_2.a_5.b())
            r(s_2.a_5.a())
        }
    }
}
