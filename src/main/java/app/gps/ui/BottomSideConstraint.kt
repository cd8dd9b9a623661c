/*
 * Constraint lambda whose first call ties f() to e() of primary when condition is true, otherwise
 * to e() of fallback, using element spacing. It then ties j() and g() to the scope's i().d() and
 * i().b() with edge spacing and finally applies t(s_2.a_5.a()).
 */
package app.gps.ui

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.s_2
import r3.u_2
import r3.z_2

internal class BottomSideConstraint(
    private val condition: Boolean,
    private val primary: f_2,
    private val fallback: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        if (condition) {
            u_2.a_2.a(constrainAs.f(), primary.e(), Dimens.elementSpacing(), 0f, 4, null)
        } else {
            u_2.a_2.a(constrainAs.f(), fallback.e(), Dimens.elementSpacing(), 0f, 4, null)
        }
        z_2.a_2.a(constrainAs.j(), constrainAs.i().d(), Dimens.edgeSpacing(), 0f, 4, null)
        z_2.a_2.a(constrainAs.g(), constrainAs.i().b(), Dimens.edgeSpacing(), 0f, 4, null)
        constrainAs.t(s_2.a_5.a())
    }
}
