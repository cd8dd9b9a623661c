/*
 * Ties g() to the scope's i().b() first, then ties f() to e() of primary when condition holds, or
 * of fallback otherwise. Both calls use Dimens.horizontalPadding() instead of the element spacing
 * used by the sibling constraint classes.
 */
package app.gps.ui

import app.theme4.Dimens
import r3.e_2
import r3.f_2
import r3.u_2
import r3.z_2

internal class EndSideConstraint(
    private val condition: Boolean,
    private val primary: f_2,
    private val fallback: f_2
) : (e_2) -> Unit {

    override fun invoke(constrainAs: e_2) {
        z_2.a_2.a(constrainAs.g(), constrainAs.i().b(), Dimens.horizontalPadding(), 0f, 4, null)
        if (condition)
            u_2.a_2.a(constrainAs.f(), primary.e(), Dimens.horizontalPadding(), 0f, 4, null)
        else
            u_2.a_2.a(constrainAs.f(), fallback.e(), Dimens.horizontalPadding(), 0f, 4, null)
    }
}
