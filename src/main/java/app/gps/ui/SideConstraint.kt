/*
 * Links k() to target.a() and f() to the scope's i().a(), then calls r(s_2.a_5.a()). It passes
 * h_2.j(-8) where the other constraint classes pass a Dimens spacing.
 */
package app.gps.ui

import o3.h_2
import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2

internal class SideConstraint(
    private val target: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        u_2.a_2.a(constrainAs.k(), target.a(), 0f, 0f, 6, null)
        u_2.a_2.a(constrainAs.f(), constrainAs.i().a(), h_2.j(-8), 0f, 4, null)
        constrainAs.r(s_2.a_5.a())
    }
}
